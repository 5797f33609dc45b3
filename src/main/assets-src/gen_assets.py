#!/usr/bin/env python3
"""Writes the placeholder assets f<N> and the silent sounds into src/main/assets.
Run in the repo root: python3 src/main/assets-src/gen_assets.py (oggenc is needed only when se/SE00.ogg is absent).
Block counts and formats follow the loaders (ZipResourceLoader, ResourceLoader and the callers that push the commands)."""
import colorsys, io, math, os, struct, subprocess, zipfile

OUT = "src/main/assets"
ENTRIES = 32  # entries (frames) per animation table
PALETTE = [(230, 40, 40), (40, 170, 40), (40, 80, 230), (230, 200, 30), (160, 40, 200), (30, 200, 200),
           (240, 130, 20), (240, 240, 240), (120, 70, 30), (255, 120, 190), (120, 120, 120), (20, 90, 60)]

# Colours of the things the player must tell apart. Text (base_d/android/TextRenderer) is white, so
# controls and player colours stay dark enough for it; pieces are bright and carry no text.
PIECE = {1: (235, 45, 45), 2: (40, 190, 60), 3: (50, 110, 240), 4: (240, 210, 30), 5: (170, 60, 220),
         6: (215, 215, 215)}  # colours 1..5, 6 = nuisance (cell type 6)
PLAYER = {1: (30, 70, 170), 2: (170, 30, 50)}  # player 1 bluish, player 2 reddish
BUTTON = {"normal": (40, 50, 80), "selected": (175, 75, 0)}  # dark slate / dark orange

def roles():
    """(file, animation id) -> colour, from the code that picks the ids."""
    r = {}
    # f400 (animation/frame/BattleScreen): ids picked by cell colour c = 1..5 as base + c.
    # PlayerExpressionView (field cells 173/211, 179/217, 229, 262, 269, 287, 293; cell type 6, the
    # nuisance, takes the base itself), PlayerFieldView (falling pair 174, 186, 192, 198, 204, 212,
    # 224, 245, 257), ClearEffect.createFallEffect (251), EffectSpawner.addChainSprite (236, 300).
    for base in (173, 179, 185, 191, 197, 203, 211, 217, 223, 229, 235, 244, 250, 256, 262, 269, 287, 293, 299):
        for c in range(1, 6):
            r[400, base + c] = PIECE[c]
    for base in (173, 179, 191, 211, 217, 229, 262, 269, 287, 293):  # 191: big nuisance (cell types 15..18)
        r[400, base] = PIECE[6]
    for i in range(362, 371):  # effect/NuisanceGauge: the nuisance warning above a field
        r[400, i] = PIECE[6]
    # f400 per player: EffectSpawner 5../12.., GarbageDropEffect side 0/1, SpriteEffect 134 + 3 * player,
    # ClearEffect.attachArrow 381 + player, WindowAnimator banners of slot 0 (330, 331) and slot 1 (332, 333).
    for pl, ids in ((1, [*range(5, 12), *range(55, 65), 134, 135, 136, 330, 331, 381]),
                    (2, [*range(12, 19), *range(65, 75), 137, 138, 139, 332, 333, 382])):
        for i in ids:
            r[400, i] = PLAYER[pl]
    # Controls, (selected, normal) animations: WindowAnimator.setTopBanner/setBottomBanner (f400);
    # ResultView focus rows, NextPuyoRenderer and PairPreviewLayer on PlayField.blocks[5] (f3060);
    # CursorBoard rows on PlayField.blocks[4] (f3050).
    for f, sel, norm in ((400, [328], [336, 338]),
                         (3060, [31, 33, 39, 64, 78, 80, 131, 138, 195, 198, 240, 242],
                                [32, 34, 40, 65, 79, 81, 132, 139, 196, 199, 241, 243]),
                         (3050, [16, 18, 20, 22], [17, 19, 21, 25])):
        for i in sel:
            r[f, i] = BUTTON["selected"]
        for i in norm:
            r[f, i] = BUTTON["normal"]
    return r

ROLES = roles()

def colour(f, t, i):
    """Colour of entry i of animation t in file f. Mapped animations keep one colour in every entry;
    the others get a dark hue that changes from one id to the next (golden-ratio steps), darker on
    odd entries, so a state given by the animation id or by the entry shows."""
    if (f, t) in ROLES:
        return ROLES[f, t]
    h, s, v = (t * 0.618034 + f * 0.137) % 1.0, 0.65, (0.45 if i % 2 == 0 else 0.3)
    return tuple(round(255 * x) for x in colorsys.hsv_to_rgb(h, s, v))

def block(b):
    return struct.pack(">I", len(b)) + b

def part(k):  # P: k records of 5 u16: texture 0, source 0,0, 8x8
    return struct.pack(">5H", 0, 0, 0, 8, 8) * k

def anim(f, t):
    """A: blockCount = entryCount (plays once and holds its last entry). Entry i of table t has a
    layout marker op (not drawn) and one solid rectangle on the same spot: cell (11t + i) % 100 of
    a 10x10 grid of 32x24 over (0,0)-(320,240), so the spot is on screen both as is and shifted by
    (320,240) as applyOffsetRect and sprites at the screen centre do. Colour by colour()."""
    n = ENTRIES
    head = struct.pack(">HH", n, n)
    ops_base = 4 + 5 * n
    entries, ops = b"", b""
    for i in range(n):
        c = (11 * t + i) % 100
        x, y = (c % 10) * 32, (c // 10) * 24
        entries += struct.pack(">iB", ops_base + len(ops), 2)
        ops += struct.pack(">hhhhHH", -1, -64, x, y, 32, 24)
        r, g, b = colour(f, t, i)
        ops += struct.pack(">hhhhHHBBBBB", -1, -1, x + 1, y + 1, 30, 22, r, g, b, 0, 100)
    return head + entries + ops

def texture(n, rgb=None):  # T: zip with one stored entry: 4 bytes, w, h (BE), RGBA
    w = h = 8
    r, g, b = rgb or PALETTE[n % len(PALETTE)]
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

def sheet(p, a, t):  # P, A and T block counts; made into blocks once the file number is known
    return (p, a, t)

def blocks(n, spec):
    if not isinstance(spec, tuple):
        return spec
    p, a, t = spec
    # f401: textures 4 and 5 are the per-player layer (BattleScreen.buildMaskLayer, bit 0 / bit 1)
    tex = {4: PLAYER[1], 5: PLAYER[2]} if n == 401 else {}
    return [part(1)] * p + [anim(n, i) for i in range(a)] + [texture(i, tex.get(i)) for i in range(t)]

FILES = {2: [sine()], 3: [seeds()] * 11, 4: sheet(3, 5, 2), 5: sheet(1, 25, 1), 6: sheet(1, 3, 1),
         400: sheet(19, 386, 0), 401: sheet(0, 0, 6), 1000: sheet(1, 2, 0), 1001: sheet(0, 0, 24),
         1002: sheet(2, 24, 2), 2000: sheet(1, 9, 1), 2010: sheet(1, 16, 1), 2020: sheet(1, 2, 1),
         2030: sheet(2, 17, 23), 3000: sheet(2, 10, 3), 3010: sheet(1, 2, 0), 3020: sheet(1, 4, 0),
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
for n, spec in FILES.items():
    with open(f"{OUT}/f{n}", "wb") as f:
        f.write(b"".join(block(b) for b in blocks(n, spec)))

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
