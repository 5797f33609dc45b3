#!/usr/bin/env python3
"""Writes the placeholder assets f<N> and the silent sounds into src/main/assets.
Run in the repo root: python3 src/main/assets-src/gen_assets.py (oggenc is needed only when se/SE00.ogg is absent).
Block counts and formats follow the loaders (ZipResourceLoader, ResourceLoader and the callers that push the commands)."""
import io, math, os, struct, subprocess, zipfile

OUT = "src/main/assets"
ENTRIES = 32  # entries (frames) per animation table
PALETTE = [(230, 40, 40), (40, 170, 40), (40, 80, 230), (230, 200, 30), (160, 40, 200), (30, 200, 200),
           (240, 130, 20), (240, 240, 240), (120, 70, 30), (255, 120, 190), (120, 120, 120), (20, 90, 60)]

def block(b):
    return struct.pack(">I", len(b)) + b

def part(k):  # P: k records of 5 u16: texture 0, source 0,0, 8x8
    return struct.pack(">5H", 0, 0, 0, 8, 8) * k

def anim(t):
    """A: blockCount = entryCount (plays once and holds its last entry). Entry i of table t has a
    layout marker op (not drawn) and one solid rectangle on the same spot: cell (11t + i) % 100 of
    a 10x10 grid of 32x24 over (0,0)-(320,240), so the spot is on screen both as is and shifted by
    (320,240) as applyOffsetRect and sprites at the screen centre do. Colour by table and entry."""
    n = ENTRIES
    head = struct.pack(">HH", n, n)
    ops_base = 4 + 5 * n
    entries, ops = b"", b""
    for i in range(n):
        c = (11 * t + i) % 100
        x, y = (c % 10) * 32, (c // 10) * 24
        entries += struct.pack(">iB", ops_base + len(ops), 2)
        ops += struct.pack(">hhhhHH", -1, -64, x, y, 32, 24)
        r, g, b = PALETTE[(t + i) % len(PALETTE)]
        ops += struct.pack(">hhhhHHBBBBB", -1, -1, x + 1, y + 1, 30, 22, r, g, b, 0, 100)
    return head + entries + ops

def texture(n):  # T: zip with one stored entry: 4 bytes, w, h (BE), RGBA
    w = h = 8
    r, g, b = PALETTE[n % len(PALETTE)]
    data = struct.pack(">III", 0, w, h) + bytes([r, g, b, 255]) * (w * h)
    buf = io.BytesIO()
    with zipfile.ZipFile(buf, "w", zipfile.ZIP_STORED) as z:
        z.writestr(zipfile.ZipInfo("t", (1980, 1, 1, 0, 0, 0)), data)
    return buf.getvalue()

def sine():  # S: 320 s16 BE, 4096 * sin(2 pi i / 256)
    return b"".join(struct.pack(">h", round(4096 * math.sin(2 * math.pi * i / 256))) for i in range(320))

def seeds():  # G: lo = hi = 0, one offset 8, one page of one empty 38-byte record
    return struct.pack("<HHI", 0, 0, 8) + struct.pack("<H", 1) + bytes(38)

SCRIPT = bytes([3, 0, 0, 0])  # X: "continue"

def sheet(p, a, t):
    return [part(1)] * p + [anim(i) for i in range(a)] + [texture(i) for i in range(t)]

FILES = {2: [sine()], 3: [seeds()] * 11, 4: sheet(3, 5, 2), 5: sheet(1, 25, 1), 6: sheet(1, 3, 1),
         400: sheet(19, 386, 0), 401: sheet(0, 0, 6), 1000: sheet(1, 2, 0), 1001: sheet(0, 0, 24),
         1002: sheet(2, 24, 2), 2000: sheet(1, 9, 1), 2010: sheet(1, 16, 1), 2020: sheet(1, 2, 1),
         2030: sheet(2, 17, 8), 3000: sheet(2, 10, 3), 3010: sheet(1, 2, 0), 3020: sheet(1, 4, 0),
         3030: sheet(5, 33, 0), 3040: sheet(1, 33, 0), 3050: sheet(4, 30, 0), 3060: sheet(16, 258, 0),
         3070: sheet(5, 15, 0), 3100: sheet(0, 0, 2), 3110: sheet(0, 0, 25), 3031: sheet(0, 0, 2),
         3041: sheet(0, 0, 1), 3051: sheet(0, 0, 2), 3061: sheet(0, 0, 18), 3071: sheet(0, 0, 6),
         3080: sheet(24, 382, 0), 3081: sheet(0, 0, 24), 3300: [SCRIPT], 3310: [SCRIPT] * 22,
         3090: sheet(2, 5, 2), 3091: sheet(1, 2, 1), 3200: sheet(1, 1, 0), 3201: sheet(0, 0, 32),
         3390: [bytes(4)] * 2}
for c in range(22):
    FILES[200 + c] = sheet(1, 14, 2)
for t in (450, 451, 452, 453, 454, 457):
    FILES[t] = sheet(0, 0, 2)

os.makedirs(OUT, exist_ok=True)
for n, blocks in FILES.items():
    with open(f"{OUT}/f{n}", "wb") as f:
        f.write(b"".join(block(b) for b in blocks))

# Sounds: one 0.1 s silent Ogg Vorbis clip under every name of stagedata/SoundIds.
if not os.path.exists(f"{OUT}/se/SE00.ogg"):
    os.makedirs(f"{OUT}/se", exist_ok=True)
    subprocess.run(["oggenc", "-Q", "-r", "-B", "16", "-C", "1", "-R", "8000", "-q", "-1", "-s", "1",
                    "-o", f"{OUT}/se/SE00.ogg", "-"], input=bytes(2 * 800), check=True)
clip = open(f"{OUT}/se/SE00.ogg", "rb").read()
names = [f"se/SE{i:02d}.ogg" for i in range(50)] + [f"bgm/BGM{i:02d}.ogg" for i in range(12)] \
      + [f"bgm/STAGE{i:02d}.ogg" for i in range(25)] \
      + [f"voice/PV{c:02d}_{v:02d}.ogg" for c in range(22) for v in range(1, 21)]
for name in names:
    os.makedirs(os.path.dirname(f"{OUT}/{name}"), exist_ok=True)
    open(f"{OUT}/{name}", "wb").write(clip)
print(len(FILES), "data files,", len(names), "sounds of", len(clip), "bytes")
