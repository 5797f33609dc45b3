#!/usr/bin/env python3
"""Writes the placeholder assets f<N> and the silent sounds into src/main/assets.
Run in the repo root: /usr/bin/python3 src/main/assets-src/gen_assets.py; it needs PIL for the controls'
words (Debian: apt-get install python3-pil) and the DejaVu fonts (fonts-dejavu-core), and oggenc
only when se/SE00.ogg is absent.
Block counts and formats follow the loaders (ZipResourceLoader, ResourceLoader and the callers that push the commands)."""
import colorsys, functools, io, math, os, struct, subprocess, zipfile

OUT = "src/main/assets"
ENTRIES = 32  # entries (frames) per animation table
# Tables read past entry 31: the roulette's six rows of lane counts (PlayField.layoutResult on f3040
# animation 7 + ScrollTimer.lanePeriod(0)) reach entry 6 * lanePeriod(1) - 1, which is 35.
COUNTS = {(3040, 7): 36, (3040, 8): 36, (3040, 9): 36}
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

def rows(x, y, w, h, per_column, dx=0, dy=None):
    """Entry i -> a rect of a list of rows, per_column to a column, columns dx apart."""
    dy = dy or h + 8
    return lambda i: (x + (i // per_column) * dx, y + (i % per_column) * dy, w, h)

def grid(rows_of_cells):
    """Rows of a settings grid (pattern/table/CellLayoutA/B): entry r < rows_of_cells is row r's
    label, entries rows_of_cells + 2r and + 2r + 1 are its left and right arrows."""
    dy = 420 // (rows_of_cells + 1)
    def at(i):
        if i < rows_of_cells:
            return (30, 10 + i * dy, 270, dy - 6)
        r, side = divmod(i - rows_of_cells, 2)
        return (320 + side * 100, 10 + r * dy, 90, dy - 6)
    return at

BOTTOM = [(20, 414, 118, 52), (150, 414, 118, 52), (280, 414, 118, 52), (410, 414, 98, 52)]

# Where the touch areas of each screen lie (PatternLoader's groups: sheet, animation, entry), in
# the 640x480 game screen; every other entry stays on the small grid of anim(). Keyed by (file,
# animation); the sheets are the asset store's slots: 0 f4, 3 f3000, 7 f1002, 9 f400, 14 f3030,
# 15 f3040, 16 f3050, 17 and 26 f3060, 21 f2010, 24 f3080, 25 f3090, 27 f3091.
LAYOUT = {
    (4, 3): lambda i: (520, 414, 110, 52),            # the back button every group ends with
    (3000, 6): lambda i: (160, 300, 320, 90),         # title: start
    (3060, 68): rows(170, 60, 300, 58, 4),            # menus: the four rows
    (3060, 246): rows(170, 60, 300, 58, 4, 0, 70),   # single-player and mode menus
    (3060, 233): rows(170, 14, 300, 52, 6),           # records: six rows
    (3060, 183): rows(30, 14, 280, 52, 6, 300),       # eleven rows in two columns
    (3060, 185): rows(30, 14, 280, 52, 6, 300),
    (3060, 184): rows(30, 14, 280, 52, 6, 300),       # guide: rows 0-3, 8, 9
    (3060, 190): rows(10, 10, 100, 60, 6, 104, 66),   # 22 characters on a grid
    (3060, 189): rows(10, 10, 100, 60, 6, 104, 66),
    (3060, 204): grid(10),                         # options
    (3060, 45): grid(9),
    (3060, 26): rows(30, 14, 280, 80, 4, 300, 96),    # eight achievement rows
    (3060, 15): lambda i: (160, 180, 320, 100),
    (3060, 16): lambda i: (100 + 240 * i, 200, 200, 90),
    (3050, 28): rows(30, 14, 280, 70, 5, 300, 78),
    (3050, 29): lambda i: (160, 180, 320, 100),
    (3030, 12): rows(10, 10, 100, 90, 4, 104, 98),    # 24 cells, six columns of four
    (3030, 32): lambda i: (160, 180, 320, 100),
    (3040, 29): lambda i: (160, 180, 320, 100),
    (2010, 15): rows(30, 14, 280, 70, 5, 300, 78),
    (1002, 23): lambda i: (160, 180, 320, 100),
    (3090, 4): lambda i: (160, 180, 320, 100),
    (3080, 381): lambda i: (100 + 240 * i, 200, 200, 90),
    (3091, 1): lambda i: (20 + 210 * i, 200, 190, 90),
}
# f400: the pieces and the nuisance are drawn by the code on their field cells (math2/BoardConverter:
# 31 wide, 28 high), so every frame of theirs is one cell around its anchor; alt bank 133 is the
# clip both fields are drawn in (BattleScreen.drawFieldLayers), here the whole screen.
for (f, t), rgb in ROLES.items():
    if f == 400 and rgb in PIECE.values():
        LAYOUT[400, t] = lambda i: (320 - 15, 240 - 14, 30, 28)
LAYOUT[400, 133] = lambda i: (0, 0, 640, 480)
# Rows the menus draw in their sprite lists, on the rows one taps (playfield/ResultView tables):
# the options' labels (normal 196, focused 195, entry = row, drawn with their row's offset added,
# so every entry sits on row 0), the single-player menu's rows (243 and 242, entries 0, 1, 2, 7
# or 3, 4, 5, 6 for rows 0 to 3; drawn 70 apart from row 0's place, as the touch areas 246 are).
for t in (195, 196):
    LAYOUT[3060, t] = lambda i: LAYOUT[3060, 204](0)
MENU_ROW = {0: 0, 1: 1, 2: 2, 7: 3, 3: 0, 4: 1, 5: 2, 6: 3}
for t in (242, 243):
    LAYOUT[3060, t] = lambda i: LAYOUT[3060, 246](0)
for t in (140, 141, 142, 143, 145, 20):  # f400: the choices shown over a match, in a row
    LAYOUT[400, t] = lambda i: (15 + 125 * i, 195, 115, 90)
# The pause and after-match menu (animation/frame/SpriteFrames): choice i is placed at the centre
# of entry i of 21-26 (the row of the group the menu reads) and drawn from 28-33 (34-39 selected)
# around it; 54 is the pause's own panel behind them.
for t in range(21, 27):
    LAYOUT[400, t] = LAYOUT[400, 20]
for t in range(28, 40):
    LAYOUT[400, t] = lambda i: (320 - 57, 240 - 45, 115, 90)
    ROLES[400, t] = BUTTON["normal" if t < 34 else "selected"]
LAYOUT[400, 54] = lambda i: (5, 185, 630, 110)
for t in (71, 70, 247, 235, 186, 188, 187):
    LAYOUT[3060, t] = lambda i: BOTTOM[i % 4]           # a screen's own buttons along the bottom
LAYOUT[3060, 236] = lambda i: BOTTOM[(i + 1) % 4]

def colour(f, t, i):
    """Colour of entry i of animation t in file f. Mapped animations keep one colour in every entry;
    the others get a dark hue that changes from one id to the next (golden-ratio steps), darker on
    odd entries, so a state given by the animation id or by the entry shows."""
    if (f, t) in ROLES:
        return ROLES[f, t]
    h, s, v = (t * 0.618034 + f * 0.137) % 1.0, 0.65, (0.45 if i % 2 == 0 else 0.3)
    return tuple(round(255 * x) for x in colorsys.hsv_to_rgb(h, s, v))

# f400's sprite lists (the falling pair's and the chain's pieces, the per-player effects, the
# banners, the digits): their first op places and scales their items, so it is the anchor at
# scale 1, as in f3060 (effect/PlayerFieldView, PlayerExpressionView 268, SpriteEffect 134..139,
# DigitDisplay 161/164, ArrowEffectPair 87, WindowAnimator 329/334/337/339).
LISTS = {(400, t) for t in (87, *range(134, 140), 161, 164, 241, 242, 268, *range(316, 326), 329, 334, 337, 339)}
LISTS |= {(2010, t) for t in (5, *range(8, 14))}  # playfield/pair/FieldSlot's gauges
# SpriteEffect 134 + 3 * player + k: player's next pieces k = 0..2 (animation/frame/LayerSet, on the
# fields' common centre), between the two fields: player 1's left of the centre, player 2's right.
LIST_AT = {(400, 134 + 3 * pl + k): (80 * pl - 40, 70 * k - 160) for pl in (0, 1) for k in range(3)}

# Words on the controls: a control's frame draws, over its rectangle, a short word for what it
# does (the scene it opens, the value it sets) in white DejaVu Sans Bold: an image op of part
# table 0, whose records cut the words out of one picture that every texture of the sheet holds.
WORD_TEX = {4: 4, 3000: 3000, 3060: 3061, 400: 401}  # sheet -> the file that holds its textures
MAIN_MENU = ["1P GAME", "GUIDE", "RECORDS", "OPTIONS"]  # k/e/menu/MenuScene: scenes 4, 8, 7, 6
SINGLE = ["WIN STREAK", "ENDLESS", "FREE BATTLE", "EVENT"]  # DifficultySelect: scenes 10, 5, 20, 25
# scene/ready/ReadyScene, the endless menu (rows 243/242 entries 3-6): row 0 the rule screen (20),
# rows 1-3 the character (10) with levels 2-4.
ENDLESS = ["BATTLE", "ENDLESS", "FEVER", "PUZZLE"]
# scene/play/PlayScene rows: OptionData items 0-6 (sound, vibration, InputController's keys,
# OpponentTable's CPU level, the cut-ins, NuisanceGauge's nuisance speed, DialogController's
# hints), row 7 unused, rows 8 and 9 the exit button.
OPTIONS = ["SOUND", "VIBRATION", "CONTROLS", "CPU LEVEL", "CUT-INS", "NUISANCE", "HINTS", None, "OK", "OK"]
# The pause and after-match menu's choices by their values (game/flow/PuyoSpawnSelector): 28 goes
# on (-1, the match; 15 or 13, the next match or round), 29 the rule screen (20), 30 the
# characters (10), 32 the match again (15), 31 and 33 the title (2, 23 the trial dialog).
PAUSE = ["PLAY ON", "RULE", "CHARACTER", "QUIT", "RETRY", "QUIT"]
RECORDS = ["RECORD 1", "RECORD 2", "RECORD 3", "RECORD 4", "RECORD 5", "SIGN IN"]  # LoginFlow rows: detail; 5 signs in
WORDS = {
    (4, 3): lambda i: "BACK",
    (3000, 0): lambda i: "SKIP", (3000, 4): lambda i: "SKIP",  # the opening; a tap skips it
    (3000, 2): lambda i: "START", (3000, 5): lambda i: "START", (3000, 6): lambda i: "START",
    (3060, 68): lambda i: MAIN_MENU[0], (3060, 69): lambda i: MAIN_MENU[0],
    (3060, 72): lambda i: MAIN_MENU[1], (3060, 73): lambda i: MAIN_MENU[1],
    (3060, 74): lambda i: MAIN_MENU[2], (3060, 75): lambda i: MAIN_MENU[2],
    (3060, 76): lambda i: MAIN_MENU[3], (3060, 77): lambda i: MAIN_MENU[3],
    **{(3060, t): lambda i: (ENDLESS if 3 <= i <= 6 else SINGLE)[MENU_ROW.get(i, 3)] for t in (242, 243)},
    (3060, 246): lambda i: SINGLE[i % 4],
    (3060, 204): lambda i: OPTIONS[i] if i < 10 else "-" if (i - 10) % 2 == 0 else "+",
    (3060, 195): lambda i: OPTIONS[i % 10], (3060, 196): lambda i: OPTIONS[i % 10],
    (3060, 233): lambda i: RECORDS[i % 6],
    **{(400, t): lambda i, t=t: PAUSE[(t - 28) % 6] for t in range(28, 40)},
}
FONT = "/usr/share/fonts/truetype/dejavu/DejaVuSans-Bold.ttf"
# The main menu (k/e/menu/MenuScene, playfield/ResultView) draws the rows it offers in slots 100
# apart, a slot's panel at its row's animations (FrameTable.frameRowsA, focused or not) plus the
# slot's offset; the touch areas (68, entry = slot) lie on the slots, the panels at slot 0.
LAYOUT[3060, 68] = rows(170, 60, 300, 52, 4, 0, 100)
for t in (69, 72, 73, 74, 75, 76, 77):
    LAYOUT[3060, t] = LAYOUT[3060, 68]
    ROLES[3060, t] = BUTTON["normal" if t % 2 else "selected"]
ROLES[3060, 68] = BUTTON["selected"]
ROLES[3060, 233] = BUTTON["normal"]  # the records rows (FrameTable.recordRows)
# The title (ui/bonus/menu: ButtonIndexMap) shows 0 or 4 while the opening runs and 2 or 5 while
# it waits for the start: each on the start area.
for t in (0, 2, 4, 5):
    LAYOUT[3000, t] = LAYOUT[3000, 6]
# f400 78 + player: the player's field area (scene/control/CharacterController), whose centre the
# player's layers take (Sprite.centerOn) and which clips its character: player 1's the left half of
# the screen, player 2's the right half.
for t in (78, 79):
    LAYOUT[400, t] = lambda i, t=t: (320 * (t - 78), 0, 320, 480)

# Animations that show several controls at once (one sprite for all of a screen's choices):
# (file, animation) -> entry -> the further rectangles it draws, [(rect as in LAYOUT, word, colour)].
PANELS = {}
# The win streak's continue screen (katinuki/stage/KatinukiContinueScene, scene/pose/PoseSequence
# on f2000) reads group 18 (f400 20): area 0 continues (value 13, the roulette), 1 gives up (2, the
# title), 2 is the tap after giving up. Pose 5 holds while it waits for the choice, pose 8 after
# the give up.
WORD_TEX[2000] = 2000
LAYOUT[2000, 5], LAYOUT[2000, 8] = lambda i: LAYOUT[400, 20](0), lambda i: LAYOUT[400, 20](2)
WORDS[2000, 5], WORDS[2000, 8] = lambda i: "CONTINUE", lambda i: "TITLE"
PANELS[2000, 5] = lambda i: [(LAYOUT[400, 20](1), "GIVE UP", BUTTON["normal"])]
ROLES[2000, 5] = ROLES[2000, 8] = BUTTON["normal"]
# The handicaps (game/flow/HandSelectScene, playfield/pair/FieldSlot on f2010) read group 12
# (f2010 15): player 1's levels 0-4 (PlayerData.prepareTurn's stage row) in areas 0-4, player 2's
# in 5-9. A player's sprites lie on the centre of its field area: bar 6, shown (and playing from
# the level's entry) while the player chooses, in lists 5 and 8-13, holds the level buttons; bar 1
# (one player, modes 2-4: levels 0, 2, 4) and 0 (two players, mode 5) hold the ones they offer.
LAYOUT[2010, 15] = rows(20, 14, 280, 70, 5, 320, 78)
# Level 0 is the easiest (stage/StageTable rows: fewest colours, slowest fall), 2 no handicap.
LEVEL = lambda k: (180, 14 + 78 * k, 280, 70)  # level k's row about a field's centre (320, 240)
LEVELS = ["VERY EASY", "EASY", "NORMAL", "HARD", "VERY HARD"]
for t, levels in ((0, range(1, 5)), (1, (2, 4)), (6, range(1, 5))):
    LAYOUT[2010, t], WORDS[2010, t], ROLES[2010, t] = lambda i: LEVEL(0), lambda i: LEVELS[0], BUTTON["normal"]
    PANELS[2010, t] = lambda i, levels=levels: [(LEVEL(k), LEVELS[k], BUTTON["normal"]) for k in levels]
WORD_TEX[2010] = 2010

# The single-player menu's event row, the continue screen and the handicaps' states (scenes 4, 11, 22).
# The continue screen's cursor: PoseSequence's right arm holds f2000 animation 1 (held still, over
# the left arm's pose 5) at entry = the cursor (PuyoSpawnSelector: setSecondPose on a tap that moves
# it), 0 on "continue", 1 on "give up", drawn on its choice in the selected colour.
LAYOUT[2000, 1] = lambda i: LAYOUT[400, 20](i % 2)
WORDS[2000, 1] = lambda i: ("CONTINUE", "GIVE UP")[i % 2]
ROLES[2000, 1] = BUTTON["selected"]
# The handicaps (FieldSlot): while a player chooses, its second sprite draws, bottom to top, list 5's
# items in the order the pool draws them (fallGauge, then bar 6), then bar 4 (from the player's
# entry on, playing; here in the half's left margin). Bar 6 (from the chosen level's entry on,
# playing) holds the five level buttons, a plate inside each level's touch area; fallGauge, held
# on list 8 + the chosen level, places bar 14 (the player's cursor) on that level's row, where it
# shows around the plate in the selected colour. Player 1 sees the same in every mode (levels 1
# and 3 too, which modes 2-4 do not take): bars 0 and 1 (two players / one player) are drawn only
# after movePair(false), that is bar 0 under player 2's plates on its turn in mode 5, and after
# pausePair, as the scene closes.
PLATE = lambda k: (210, 22 + 78 * k, 220, 54)  # inside LEVEL(k)
LAYOUT[2010, 6], WORDS[2010, 6] = lambda i: PLATE(0), lambda i: LEVELS[0]
PANELS[2010, 6] = lambda i: [(PLATE(k), LEVELS[k], BUTTON["normal"]) for k in range(1, 5)]
LAYOUT[2010, 14], ROLES[2010, 14] = lambda i: (180, 205, 280, 70), BUTTON["selected"]
LAYOUT[2010, 4] = lambda i: (162, 210, 14, 60)
for k in range(5):
    LIST_AT[2010, 8 + k] = (0, LEVEL(k)[1] + 35 - 240)
# Once a level is chosen, fallGauge plays list 13 and the scene waits for its end (isFallIdle), at
# one entry every 34 steps (speed -32): one entry, about a second. It moves the cursor to a short
# strip below the levels (the list's frame as anchor and scale, 180x24 of the row's 280x70).
COUNTS[2010, 13] = 1
LISTS.discard((2010, 13))
LAYOUT[2010, 13] = lambda i: (320 - 50, 240 + 195, 4096 * 180 // 280, 4096 * 24 // 70)

# The rule screen and the rule edit (scenes 20, 21).

# The character select, the stage intro and the roulette (scenes 10, 12, 13).

# The results, the total rank and the scores in a match (scenes 18, 19, 14, 15), and the digits.

# The records, the options and the guide (scenes 7, 6, 9).

def word_list(n):
    """The words of sheet n (or of the file holding its textures), in a fixed order."""
    sheets = [f for f, tf in WORD_TEX.items() if n in (f, tf)]
    return sorted(({w(i) for (f, t), w in WORDS.items() if f in sheets for i in range(ENTRIES)}
                   | {p[1] for (f, t), ps in PANELS.items() if f in sheets for i in range(ENTRIES) for p in ps(i)}) - {None})

@functools.lru_cache(None)
def word_cells(n):
    """Word -> (x, y, w, h) in the words' picture: two columns of 128 pixels, rows of 22."""
    from PIL import ImageFont
    font = ImageFont.truetype(FONT, 16)
    return {wd: (128 * (k % 2) + 2, 22 * (k // 2) + 1, min(124, font.getbbox(wd)[2] + 2), 20)
            for k, wd in enumerate(word_list(n))}

def word_parts(n):  # P: part 0 stays the 8x8 default; part k + 1 is word k of the picture
    return part(1) + b"".join(struct.pack(">5H", 0, *c) for c in word_cells(n).values())

def word_texture(n):  # T: the words of sheet n in white on transparent, deflated
    from PIL import Image, ImageDraw, ImageFont
    font = ImageFont.truetype(FONT, 16)
    cells = word_cells(n)
    # The texture atlas places a picture on whole 32-pixel blocks, aligned to its own size.
    img = Image.new("RGBA", (256, -(-22 * ((len(cells) + 1) // 2) // 32) * 32), (0, 0, 0, 0))
    d = ImageDraw.Draw(img)
    for wd, (x, y, w, h) in cells.items():
        d.text((x, y), wd, font=font, fill=(255, 255, 255, 255))
    data = struct.pack(">III", 0, *img.size) + img.tobytes()
    buf = io.BytesIO()
    with zipfile.ZipFile(buf, "w", zipfile.ZIP_DEFLATED) as z:
        z.writestr(zipfile.ZipInfo("t", (1980, 1, 1, 0, 0, 0)), data, zipfile.ZIP_DEFLATED)
    return buf.getvalue()

def word_op(f, t, i, x, y, w, h, word=None):
    """Image op drawing entry i's word (or the word given), centred on its rectangle (x, y, w, h)
    and no bigger; empty when the entry has no word."""
    word = word or (WORDS[f, t](i) if (f, t) in WORDS else None)
    if word is None:
        return b""
    cells = word_cells(f)
    k = list(cells).index(word) + 1
    cw, ch = cells[word][2:]
    scale = min(1.0, (w - 4) / cw, (h - 2) / ch)
    ww, wh = max(1, int(cw * scale)), max(1, int(ch * scale))
    return struct.pack(">hHhhHHhBB", 0, k, x + (w - ww) // 2, y + (h - wh) // 2, ww, wh, 0, 0, 100)

def block(b):
    return struct.pack(">I", len(b)) + b

def part(k):  # P: k records of 5 u16: texture 0, source 0,0, 8x8
    return struct.pack(">5H", 0, 0, 0, 8, 8) * k

def anim(f, t):
    """A: blockCount = entryCount (plays once and holds its last entry). Entry i of table t has a
    layout marker op (not drawn) and one solid rectangle on the same spot: a touch area's spot from
    LAYOUT, shifted by (-320,-240) as applyOffsetRect and sprites at the screen centre add it back;
    any other entry on cell (11t + i) % 100 of a 10x10 grid of 32x24 over (0,0)-(320,240), on
    screen both as is and shifted by (320,240). Colour by colour()."""
    n = COUNTS.get((f, t), ENTRIES)
    head = struct.pack(">HH", n, n)
    ops_base = 4 + 5 * n
    entries, ops = b"", b""
    for i in range(n):
        c = (11 * t + i) % 100
        x, y, w, h = (c % 10) * 32, (c // 10) * 24, 32, 24
        if (f, t) in LAYOUT:
            x, y, w, h = LAYOUT[f, t](i)
            x, y = x - 320, y - 240
        word = word_op(f, t, i, x, y, w, h)
        start, count = ops_base + len(ops), 2 + (len(word) > 0)
        # The menus' sheet draws most things in sprite lists, which place their items at the
        # list's frame (x, y) scaled by its (w, h) / 4096: there a frame off the layout is a list
        # at the anchor, at scale 1.
        unit = f == 3060 and (f, t) not in LAYOUT or (f, t) in LISTS
        ops += struct.pack(">hhhhHH", -1, -64, *((*LIST_AT.get((f, t), (0, 0)), 4096, 4096) if unit else (x, y, w, h)))
        r, g, b = colour(f, t, i)
        ops += struct.pack(">hhhhHHBBBBB", -1, -1, x + 1, y + 1, w - 2, h - 2, r, g, b, 0, 100)
        ops += word
        for (px, py, pw, ph), pword, (r, g, b) in PANELS.get((f, t), lambda i: [])(i):
            word = word_op(f, t, i, px - 320, py - 240, pw, ph, pword)
            ops += struct.pack(">hhhhHHBBBBB", -1, -1, px - 319, py - 239, pw - 2, ph - 2, r, g, b, 0, 100) + word
            count += 1 + (len(word) > 0)
        entries += struct.pack(">iB", start, count)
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
    parts = [word_parts(n) if n in WORD_TEX and k == 0 else part(1) for k in range(p)]
    if n in WORD_TEX.values():  # f401: only texture 0 (BattleScreen binds f401's 0-3 as f400's)
        w = 1 if n == 401 else t
        return parts + [anim(n, i) for i in range(a)] + [word_texture(n)] * w + [texture(i, tex.get(i)) for i in range(w, t)]
    return parts + [anim(n, i) for i in range(a)] + [texture(i, tex.get(i)) for i in range(t)]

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
names = [f"se/SE{i:02d}.ogg" for i in range(56)] + [f"bgm/BGM{i:02d}.ogg" for i in range(12)] \
      + [f"bgm/STAGE{i:02d}.ogg" for i in range(25)] \
      + [f"voice/PV{c:02d}_{v:02d}.ogg" for c in range(22) for v in range(1, 21)]
for name in names:
    os.makedirs(os.path.dirname(f"{OUT}/{name}"), exist_ok=True)
    open(f"{OUT}/{name}", "wb").write(clip)
print(len(FILES), "data files,", len(names), "sounds of", len(clip), "bytes")
