#!/usr/bin/env python3
"""Writes the placeholder assets f<N> and the silent sounds into src/main/assets.
Run in the repo root: /usr/bin/python3 src/main/assets-src/gen_assets.py; it needs PIL for the controls'
words (Debian: apt-get install python3-pil) and the DejaVu fonts (fonts-dejavu-core), and oggenc
only when se/SE00.ogg is absent.
Block counts and formats follow the loaders (ZipResourceLoader, ResourceLoader and the callers that push the commands)."""
import colorsys, functools, io, math, os, re, struct, subprocess, zipfile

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
# 239, which only these two menus draw (ResultView rankRowsA and C), lies on their back button (the
# group's area 4); 244, the endless menu's own, on its area 5, which opens the records (ReadyScene).
LAYOUT[3060, 239], LAYOUT[3060, 244] = LAYOUT[4, 3], lambda i: (20, 414, 118, 52)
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
        return ROLES[f, t](i) if callable(ROLES[f, t]) else ROLES[f, t]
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
RECORDS = ["WIN STREAK", "BATTLE", "ENDLESS", "FEVER", "PUZZLE", "SIGN IN"]  # LoginFlow rows: detail; 5 signs in
WORDS = {
    (4, 3): lambda i: "BACK",
    (3000, 0): lambda i: "SKIP", (3000, 4): lambda i: "SKIP",  # the opening; a tap skips it
    (3000, 2): lambda i: "START", (3000, 5): lambda i: "START", (3000, 6): lambda i: "START",
    (3060, 68): lambda i: MAIN_MENU[0], (3060, 69): lambda i: MAIN_MENU[0],
    (3060, 72): lambda i: MAIN_MENU[1], (3060, 73): lambda i: MAIN_MENU[1],
    (3060, 74): lambda i: MAIN_MENU[2], (3060, 75): lambda i: MAIN_MENU[2],
    (3060, 76): lambda i: MAIN_MENU[3], (3060, 77): lambda i: MAIN_MENU[3],
    **{(3060, t): lambda i: (ENDLESS if 3 <= i <= 6 else SINGLE)[MENU_ROW.get(i, 3)] for t in (242, 243)},
    (3060, 239): lambda i: "BACK", (3060, 244): lambda i: "RECORDS",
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
ROLES[3060, 239] = ROLES[3060, 244] = BUTTON["normal"]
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
# the level's entry) while the player chooses, in list 5, holds the level buttons; bars 1 (one
# player, modes 2-4: levels 0, 2, 4) and 0 (two players) hold the ones they offer (see below).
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
# The rule screen (game/flow/VsSlotSelectScene; playfield/CursorBoard, LampPanel and StageController
# mode 20 on f3050 and f3070) reads group 9 (f3050 28): areas 0-3 are the four rows shown (rule
# choice; 12 rules scroll through them), 4-6 the three rows of endless battle (mode 1), 7 and 8
# scroll the list up and down, 10 goes back; nothing reads area 9. CursorBoard puts row k on layer
# k + 1, 73 lower each (row list 7, entry 1 when three or fewer rules are offered), the row's
# highlight (16 selected, 17 not), its rule (18 / 19, entry = rule) and the rule's lock mark (20 /
# 21, shown for a rule not yet open) in lists 22-27; the scroll arrows are 5 (up) and 6 (down). The
# chosen rule's panel (f3070 11, entry = rule, 12 none; layers 6 and 7) and its lamp (f3050 9:
# entry 1 locked, 2 open; layers 11 and 12) lie at the spot of CursorBoard's cells 0 and 1 (f3050 1
# and 3).
WORD_TEX[3050], WORD_TEX[3070] = 3051, 3071
RULE_LOCKED = (85, 85, 85)  # a rule not yet open: grey
RULE_ROW = lambda k, col=0: (20 + 310 * col, 64 + 73 * k, 290, 62)
RULE_PANEL = (330, 283, 290, 62)
RULE_UP, RULE_DOWN, RULE_UNUSED = (20, 8, 290, 48), (20, 356, 290, 48), (330, 356, 180, 48)
LAYOUT[3050, 28] = lambda i: ([RULE_UP] + [RULE_ROW(k) for k in range(4)] + [RULE_DOWN]
                              + [RULE_ROW(k, 1) for k in range(3)] + [RULE_UNUSED])[i % 10]
RULE_NAME = lambda r: f"RULE {r + 1}" if 0 <= r < 12 else None
ROW_LIST = lambda dx: (320 + dx, 240, 4096, 4096)  # a list's frame: its items' place and scale 1
LAYOUT[3050, 7] = lambda i: ROW_LIST(310 * (i % 2))
for t in range(22, 28):
    LAYOUT[3050, t] = lambda i: ROW_LIST(0)
for t in (16, 17):
    LAYOUT[3050, t] = lambda i: RULE_ROW(0)
for t in (18, 19):  # the rule's name on the row's left, the lock mark on its right
    LAYOUT[3050, t], WORDS[3050, t] = lambda i: (20, 64, 190, 62), lambda i: RULE_NAME(i)
for t in (20, 21):
    LAYOUT[3050, t], WORDS[3050, t] = lambda i: (210, 70, 94, 50), lambda i: "LOCKED"
    ROLES[3050, t] = RULE_LOCKED
LAYOUT[3050, 5], WORDS[3050, 5] = lambda i: RULE_UP, lambda i: "UP"
PANELS[3050, 5] = lambda i: [(LAYOUT[4, 3](0), "BACK", BUTTON["normal"])]  # area 10; no sprite draws there
LAYOUT[3050, 6], WORDS[3050, 6] = lambda i: RULE_DOWN, lambda i: "DOWN"
ROLES[3050, 5] = ROLES[3050, 6] = BUTTON["normal"]
for t in (1, 3):
    LAYOUT[3050, t] = lambda i: RULE_PANEL
# Sprites on the panel's layers take the panel's corner as their origin (f3070 11 and 13, f3050 9).
AT_PANEL = lambda x, y, w, h: (320 + x, 240 + y, w, h)
for t in (11, 13):
    LAYOUT[3070, t], WORDS[3070, t] = lambda i: AT_PANEL(0, 0, 290, 62), lambda i: RULE_NAME(i)
    ROLES[3070, t] = (15, 80, 90)
LAYOUT[3050, 9] = lambda i: AT_PANEL(190, 6, 94, 50)
WORDS[3050, 9] = lambda i: "LOCKED" if i == 1 else None
ROLES[3050, 9] = RULE_LOCKED
PANELS[3050, 9] = lambda i: [(AT_PANEL(190, 6, 94, 50), "OPEN", (20, 120, 40))] if i == 2 else []
# The event's rule screen (the lock set) reads group 24: area 0 (f3050 29) goes on to the
# characters (10), 1 goes back. It shows the event's title (f3050 15) and rule (f3060 46, entry =
# the server's mode - 1, a rule), the score label (f3050 10) and, in f3050 14's digits from the
# spots of f3050 12 leftwards, the server's counts: the player's score, rank and entrants
# (scene/game/playfield/parts/score/ScoreDisplay).
# The code draws no sprite of its own on areas 0 and 1: the event's panel (15) shows them.
LAYOUT[3050, 29] = lambda i: LAYOUT[4, 3](0) if i == 1 else (20, 356, 290, 48)
LAYOUT[3050, 15], WORDS[3050, 15] = lambda i: (20, 8, 290, 48), lambda i: "EVENT"
PANELS[3050, 15] = lambda i: [(LAYOUT[3050, 29](0), "PLAY", BUTTON["selected"]), (LAYOUT[3050, 29](1), "BACK", BUTTON["normal"])]
LAYOUT[3060, 46], WORDS[3060, 46] = lambda i: (20, 64, 290, 48), lambda i: RULE_NAME(i)
EVENT_COUNTS = ["SCORE", "RANK", "PLAYERS"]
EVENT_ROW = lambda k: (20, 124 + 56 * k, 170, 48)
LAYOUT[3050, 10], WORDS[3050, 10] = lambda i: EVENT_ROW(0), lambda i: EVENT_COUNTS[0]
PANELS[3050, 10] = lambda i: [(EVENT_ROW(k), EVENT_COUNTS[k], colour(3050, 10, 0)) for k in (1, 2)]
LAYOUT[3050, 12] = lambda i: (310 - 18, EVENT_ROW(i % 3)[1], 18, 48)  # the count's last digit
LAYOUT[3050, 14] = lambda i: (320, 240, 18, 48)  # a digit, 18 apart leftwards from that spot
WORDS[3050, 14] = lambda i: str(i) if i < 10 else None
ROLES[3050, 14] = (45, 45, 45)

# The rule edit (game/scene/puyo/PuyoPlacementScene; playfield/ResultView mode 21 on f3060) reads
# group 11 (f3060 45, pattern/table/CellLayoutA): area r is row r, 9 + 2r steps row r's value up
# (PlayerState.stepUp), 10 + 2r down, 23 goes back to the rule screen. The rows are the rule's
# settings (chardata/PatternTable, entry = the setting), then "reset all" (11, its row's area) and
# "play with this rule" (12, area 8, which keeps the rule and goes on to the characters). Row i's
# name (31 selected, 32 not; in list 42) is drawn 38 lower each, the last row 38 * 8 lower, the
# value rows on layers 2 + i: a word (33 / 34; entry 1 on, 3 off, 2 none, 4 + c character c, 27
# a random one) or, for entry 0, the number in digits (39 / 40, entry = digit, centred on the
# frame's left edge; lists 43 and 35). The cursor row (layer 8) shows its arrows: 27 / 28 (right,
# held) in list 37 and 29 / 30 (left, held) in list 38, within list 43. The chosen setting's note
# is f3060 41 (entry = the setting; ui/bonus/BonusGaugePage).
EDIT_Y = lambda r: 10 + 38 * r
EDIT_NAME, EDIT_VALUE = (20, 10, 200, 34), (300, 10, 160, 34)
EDIT_DOWN, EDIT_UP = (230, 10, 60, 34), (470, 10, 60, 34)  # areas 10 + 2r and 9 + 2r on row 0
LAYOUT[3060, 45] = lambda i: ((20, EDIT_Y(i), 200, 34) if i < 9 else
                              (EDIT_UP if (i - 9) % 2 == 0 else EDIT_DOWN)[:1] + (EDIT_Y((i - 9) // 2), 60, 34))
SETTINGS = {0: "RATE TIME", 2: "RATE", 10: "CHARACTER", 11: "RESET ALL", 12: "PLAY"}
SETTING = lambda k: SETTINGS.get(k, f"SETTING {k + 1}") if 0 <= k <= 12 else None
for t in (31, 32):
    LAYOUT[3060, t], WORDS[3060, t] = lambda i: EDIT_NAME, lambda i: SETTING(i)
EDIT_VALUES = {1: "ON", 2: "NONE", 3: "OFF", 27: "RANDOM", **{4 + c: f"CHARA {c}" for c in range(23)}}
for t in (33, 34):
    LAYOUT[3060, t], WORDS[3060, t] = lambda i: EDIT_VALUE, lambda i: EDIT_VALUES.get(i)
    PANELS[3060, t] = lambda i: [(EDIT_DOWN, "-", BUTTON["normal"]), (EDIT_UP, "+", BUTTON["normal"])]
for t in (39, 40):
    LAYOUT[3060, t] = lambda i: (EDIT_VALUE[0] + EDIT_VALUE[2] // 2, 11, 18, 32)
    WORDS[3060, t] = lambda i: str(i) if i < 10 else None
# The cursor row's arrows; lists 37 and 38 move them onto the row's arrows from wherever their
# frames lie (another screen may place 27-30 for its own rows).
LAYOUT.setdefault((3060, 27), lambda i: EDIT_UP)
LAYOUT.setdefault((3060, 29), lambda i: EDIT_DOWN)
LAYOUT.setdefault((3060, 28), lambda i: LAYOUT[3060, 27](i))
LAYOUT.setdefault((3060, 30), lambda i: LAYOUT[3060, 29](i))
for lst, arrow, at in ((37, 27, EDIT_UP), (38, 29, EDIT_DOWN)):
    LAYOUT[3060, lst] = lambda i, arrow=arrow, at=at: (320 + at[0] - LAYOUT[3060, arrow](0)[0],
                                                        240 + at[1] - LAYOUT[3060, arrow](0)[1], 4096, 4096)
for t, word in ((27, "+"), (28, "+"), (29, "-"), (30, "-")):
    WORDS.setdefault((3060, t), lambda i, word=word: word)
    ROLES.setdefault((3060, t), BUTTON["selected"] if t % 2 else (215, 120, 30))
LAYOUT[3060, 41], WORDS[3060, 41] = lambda i: (20, 356, 490, 48), lambda i: SETTING(i)
# The note is the rule edit's alone (FrameTable.countFrames): it shows area 23, back, which no
# sprite draws.
PANELS[3060, 41] = lambda i: [(LAYOUT[4, 3](0), "BACK", BUTTON["normal"])]
# The character row's picture (StageController mode 21: f3070 4, entry = the character, on layer 9
# at the row's place, ResultView.drawRow: f3060 36 within list 43, here both at the row's corner).
LAYOUT[3070, 4] = lambda i: (540, 10, 90, 34)
WORDS[3070, 4] = lambda i: f"CHARA {i}" if i < 23 else None  # numbered as on the character select
ROLES[3070, 4] = (90, 40, 110)

# The character select, the stage intro and the roulette (scenes 10, 12, 13).
# The character select (game/flow/VsRoundScene, puzzle/control/PairPlacer, playfield/StageSprites,
# NextSprites, StageController on f3030, f3010 and f3070) reads group 10 (f3030 12): PairPlacer's
# cursor grid has 7 places on axis 0 (drawn as columns) and 4 on axis 1 (rows); the cell at (a, b)
# holds character layout[a][b] (22 is the random pick, 23 and 24 can't be chosen) and touch area
# neighbors[a][b] moves the cursor there, a second tap takes it. Area 21 lies on the cell of 23,
# which no tap reaches; 24 goes back.
CHAR_LAYOUT = [[0, 7, 24, 24], [8, 2, 3, 5], [12, 14, 17, 20], [22, 16, 19, 23], [4, 13, 18, 21],
               [10, 1, 6, 11], [15, 9, 24, 24]]
CHAR_AREA = [[0, 7, -1, -1], [1, 8, 14, 19], [2, 9, 15, 20], [3, 10, 16, 21], [4, 11, 17, 22],
             [5, 12, 18, 23], [6, 13, -1, -1]]
SLOT = lambda a, b: (8 + 90 * a, 8 + 82 * b, 84, 78)  # a grid place; its number on the top, its state below
AREA_SLOT = {CHAR_AREA[a][b]: SLOT(a, b) for a in range(7) for b in range(4) if CHAR_AREA[a][b] >= 0}
CHAR_SLOT = {CHAR_LAYOUT[a][b]: SLOT(a, b) for a in range(7) for b in range(4) if CHAR_LAYOUT[a][b] < 24}
TOP = lambda r: (r[0], r[1], r[2], 44)
STATE = lambda r, dx=0, w=84: (r[0] + dx, r[1] + 46, w, 32)
OFF = (700, 0, 32, 24)  # entries the code never shows
LOCKED = (75, 75, 80)  # a place that can't be chosen (yet): dark grey
LAYOUT[3030, 12] = lambda i: AREA_SLOT.get(i, OFF) if i < 24 else LAYOUT[4, 3](0)
# The screen's frame (cell 0, animation 2, always drawn over the cells' states) holds the back
# button and every character's number (22: the random pick).
WORD_TEX[3030] = 3031
LAYOUT[3030, 2], WORDS[3030, 2], ROLES[3030, 2] = LAYOUT[4, 3], lambda i: "BACK", BUTTON["normal"]
PANELS[3030, 2] = lambda i: [(TOP(CHAR_SLOT[k]), "RANDOM" if k == 22 else str(k), BUTTON["normal"]) for k in range(23)]
# Animation 4 covers character k that is locked (entry 23 the place that is never chosen); after the
# choice animation 3 dims every other character's state.
LAYOUT[3030, 4] = lambda i: CHAR_SLOT[i] if i == 23 else STATE(CHAR_SLOT[i]) if i < 23 else OFF
WORDS[3030, 4], ROLES[3030, 4] = lambda i: "LOCKED", LOCKED
LAYOUT[3030, 3], ROLES[3030, 3] = lambda i: STATE(CHAR_SLOT[i]) if i < 23 else OFF, (30, 30, 36)
# The player's cursor: NextSprites (f3010) 0 shows player 1's character, 1 player 2's (shown
# only while it is one that can be chosen), on layers that StageSprites places at f3030 0 / 1
# entry 0 and 1 / 5 (here the screen's corner).
WORD_TEX[3010] = 3100
for t in (0, 1):
    LAYOUT[3010, t] = lambda i, t=t: STATE(CHAR_SLOT[i], 43 * t, 41) if i < 22 else OFF
    WORDS[3010, t], ROLES[3010, t] = lambda i, t=t: "P%d" % (t + 1), PLAYER[t + 1]
# The rest of what the screen shows goes below the cells, on the strip y 338-410 (player 1's side
# left, player 2's and the cursor's right): the lists of f3030 0 (one chooser) and 1 (two) and the
# places of f3070's layers are anchors at scale 1 set so that the grid cells of their items (rows
# r0 .. of the 32x24 grid) fall there; layers 1 and 2 (the cursors) stay at the corner.
STRIP = lambda side, r0: (8 + 320 * side, 338 - 24 * r0, 4096, 4096)
ANCHOR_0 = {0: (320, 240, 4096, 4096), 1: STRIP(1, 2), 2: STRIP(0, 2), 3: STRIP(1, 7), 4: STRIP(0, 4), 5: (320, 240, 4096, 4096)}
ANCHOR_1 = {0: (320, 240, 4096, 4096), 5: (320, 240, 4096, 4096), 1: STRIP(0, 3), 6: STRIP(1, 2),
            2: STRIP(0, 8), 3: STRIP(0, 5), 4: STRIP(0, 6), 7: STRIP(1, 7), 8: STRIP(1, 4), 9: STRIP(1, 6),
            10: (320, 240, 4096, 4096)}
LAYOUT[3030, 0] = lambda i: ANCHOR_0.get(i, (320, 240, 4096, 4096))
LAYOUT[3030, 1] = lambda i: ANCHOR_1.get(i, (320, 240, 4096, 4096))
LAYOUT[3030, 5] = lambda i: STRIP(1, 0)  # the cursor's place (entry 3 places f3070 0, the cursor's character)
LAYOUT[3030, 9] = lambda i: (8, 414, 120, 52)  # an ornament that plays (cell 59)
LAYOUT[3070, 1] = lambda i: (140, 414, 120, 52)  # another (StageController mode 10, channel 2)
# The roulette (katinuki/stage/RouletteScene, ResultSprites on f3040) reads group 21 (f3040 29):
# a tap stops the roulette, and once it has shown the rule a tap goes on to the match (15). Sprite
# 11 is animation 25 while it turns and 26 after it stops.
WORD_TEX[3040] = 3041
LAYOUT[3040, 29] = lambda i: (340, 300, 280, 100)
for t, w in ((25, "STOP"), (26, "PLAY")):
    LAYOUT[3040, t], WORDS[3040, t], ROLES[3040, t] = LAYOUT[3040, 29], lambda i, w=w: w, BUTTON["normal"]
# The reel, on the left: lane L (0-5, PlayField.layoutResult; layer L + 4, StageController channel
# L + 1) shows f3070 8 at the place that entry L * W + phase of f3040 7, 8 or 9 (lane period W 4, 3,
# 6) gives while it turns: that entry's (x, y) places the layer and its (w, h) the channel, so
# (w, h) is (2, 2). At rest sprites 1-5 (f3040 2-6, 10-16, never drawn) give lanes 1-5 their
# places. Lane 3 is the lane the roulette stops on, over sprite 0 (f3040 0 turning, 1 stopped).
REEL = lambda L, p=0, W=1: (18, 38 + 64 * L + 64 * p // W, 2, 2)
for t, W in ((7, 4), (8, 3), (9, 6)):
    LAYOUT[3040, t] = lambda e, W=W: REEL(e // W, e % W, W)
for t, L in ((2, 1), (4, 2), (6, 3), (5, 4), (3, 5), (10, 1), (12, 2), (14, 3), (15, 3), (16, 3), (13, 4), (11, 5)):
    LAYOUT[3040, t] = lambda i, L=L: REEL(L)
LAYOUT[3070, 8] = lambda i: (320, 240, 280, 56)
for t in (0, 1):
    LAYOUT[3040, t], ROLES[3040, t] = lambda i: (12, 226, 296, 68), BUTTON["selected"]
# On the right: the opponent (CounterSprites' f3020 1, entry = the opponent, OpponentTable's
# current value; layer 2, placed by sprite 6's f3040 21 / 22), the rule it stopped on (f3070 9,
# StageController channel 7 after the steps; layer 10, placed by sprite 12's f3040 27), the
# opponent's picture (f3070 3, layer 3, placed by sprite 7's f3040 23 / 24 so that its grid cell
# falls between them), the lane under the cursor (f3040 31 over 30, list 0 of f3040 17 / 18) and
# the round (f3040 32, OpponentTable.index 0-6, list 1 of f3040 19).
for t in (21, 22, 27):
    LAYOUT[3040, t] = lambda i: (320, 240, 2, 2)
for t in (23, 24):
    LAYOUT[3040, t] = lambda i: (320, 88, 2, 2)
for t in (17, 18, 19):
    LAYOUT[3040, t] = lambda i: (320, 240, 4096, 4096)
WORD_TEX[3020], WORD_TEX[3070] = 3110, 3071
# Each of f3110's 25 textures holds the words (see blocks()): the opponent's number alone, as the
# character select shows it, in a picture 128 pixels wide, so that the texture atlas holds them all.
WORD_WIDTH = {3020: 128, 3110: 128}
LAYOUT[3020, 1], WORDS[3020, 1], ROLES[3020, 1] = lambda i: (340, 24, 280, 56), lambda i: "%d" % i if i < 22 else None, PLAYER[2]
LAYOUT[3070, 9], WORDS[3070, 9], ROLES[3070, 9] = lambda i: (340, 92, 280, 56), lambda i: "RULE %d" % i, BUTTON["selected"]
LAYOUT[3040, 30], LAYOUT[3040, 31] = lambda i: (340, 240, 280, 52), lambda i: (350, 246, 260, 40)
LAYOUT[3040, 32], WORDS[3040, 32] = lambda i: (340, 412, 280, 56), lambda i: "ROUND %d" % (i + 1) if i < 7 else None
# The stage intro (katinuki/stage/KatinukiStageScene) reads group 19 (f3080 381): a tap on area 0
# ends the intro at once (the roulette, 13, or the total rank, 14, follow); nothing reads area 1.
# Its board (game/board/PairController) shows sprite 8 (f3080 19) from the fade-in on.
WORD_TEX[3080] = 3081
LAYOUT[3080, 19], WORDS[3080, 19], ROLES[3080, 19] = lambda i: LAYOUT[3080, 381](0), lambda i: "SKIP", BUTTON["normal"]

# The results, the total rank and the scores in a match (scenes 18, 19, 14, 15), and the digits.
# Digits: a NumberDisplay (sprite2) draws entry d of its digit animation for digit d, one step
# (its box's width) left of the last, ones first, from the centre of its box (an entry of another
# animation); each digit entry is a box centred on that point with the digit as its word.
DIGIT = lambda w, h: lambda i: (320 - w // 2, 240 - h // 2, w, h)
DIGITS = lambda i: str(i) if i < 10 else None
# The match's scores (field/overlay/CounterPanel on f1002, FieldView's stage segment): player k's
# score is digits 3 + k (8 of them) from box 2, entry k, under its field; entries 10-12 of the
# digits' animation are the labels between the other counts (10 between attack and rate,
# ScoreBoard.showGain).
WORD_TEX[1002] = 1002
LAYOUT[1002, 2] = lambda i: (262 + 320 * (i % 2), 444, 24, 30)
for k in (0, 1):
    LAYOUT[1002, 3 + k] = DIGIT(22, 28)
    WORDS[1002, 3 + k] = lambda i: DIGITS(i) if i != 10 else "x"
    ROLES[1002, 3 + k] = PLAYER[1 + k]
# The results of the endless modes (scene 19; FieldView layer 10, field/overlay/AnimationSet): a
# row a count, each a ChainAnimation, a list (f1002 5-15, by mode) holding its label (16, entry
# = its width: 0 the level HandSelectScene sets, 1-3 the mode's count, 4 the run's chains, 5 its
# longest chain, 6 the total) and its number (digits 21, or 20 for the total, from box 17); widths
# 4 and 5 add a second label (18) and number (digits 22 from box 19) on a second line: the bonus
# that EndlessResultScene counts from that row's figure.
# The rows lie on the right half, beside player 1's field, the total at the bottom (a list's
# own rectangle is not drawn, only its items).
RESULT_ROWS = {5: 40, 9: 40, 13: 40, 6: 100, 10: 100, 7: 160, 11: 160, 8: 270, 14: 270, 12: 380, 15: 380}
RESULT_LABELS = ["LEVEL", "COUNT", "COUNT", "COUNT", "CHAINS", "MAX CHAIN", "TOTAL"]
for t, y in RESULT_ROWS.items():
    LISTS.add((1002, t))
    LIST_AT[1002, t] = (0, y)
LAYOUT[1002, 16], LAYOUT[1002, 18] = lambda i: (330, 0, 130, 36), lambda i: (330, 44, 130, 36)
WORDS[1002, 16], WORDS[1002, 18] = lambda i: RESULT_LABELS[i] if i < 7 else None, lambda i: "BONUS"
ROLES[1002, 16] = ROLES[1002, 18] = (20, 90, 60)
LAYOUT[1002, 17], LAYOUT[1002, 19] = lambda i: (598, 2, 18, 32), lambda i: (598, 46, 18, 32)
for t in (20, 21, 22):
    LAYOUT[1002, t], WORDS[1002, t], ROLES[1002, t] = DIGIT(16, 28), DIGITS, (60, 60, 90)
# Where a tap goes on past the results (group 22, f1002 23: scenes 18 and 19): below the rows;
# the total's label draws it (a further rectangle of its frame, which lies 380 lower, as its row;
# the lists draw only their items) with its word.
LAYOUT[1002, 23] = lambda i: (340, 426, 280, 48)
WORDS[1002, 23] = lambda i: "NEXT"
PANELS[1002, 16] = lambda i: [((340, 46, 280, 48), "NEXT", BUTTON["normal"])] if i == 6 else []
# The new-record banner over the endless results (animation/finish/FinishEffectScene, f2020: 0
# plays, then 1 holds), above the rows.
WORD_TEX[2020] = 2020
for t in (0, 1):
    LAYOUT[2020, t], WORDS[2020, t], ROLES[2020, t] = lambda i: (330, 2, 300, 34), lambda i: "NEW RECORD", BUTTON["selected"]
# f400's three-digit counters (effect/DigitDisplay, the wins of endless battle: WindowAnimator):
# lists 159/160 (163 at the end) hold a label (162, 165) and the lists 161/164, whose entry 2 - k
# places digit k (ones first) of 166; the count lies on the middle of the screen.
LISTS |= {(400, t) for t in (159, 160, 163)}
for t in (161, 164):
    LIST_AT[400, t] = lambda i: (24 * (i % 3) - 24, 0)
LAYOUT[400, 166], WORDS[400, 166], ROLES[400, 166] = DIGIT(22, 28), DIGITS, PLAYER[1]
for t in (162, 165):
    LAYOUT[400, t], WORDS[400, t], ROLES[400, t] = lambda i: (362, 226, 60, 28), lambda i: "WINS", PLAYER[1]
# The time left of a fever and of the puzzle mode (effect/ValueCounter, ClearEffect's glow: list
# 148 on the player's field, the seconds as 373 + s for 0-6, else entry s of 380), above the
# field's left corner.
LISTS.add((400, 148))
LIST_AT[400, 148] = (-100, -180)
for t in range(373, 381):
    LAYOUT[400, t], ROLES[400, t] = DIGIT(44, 32), (110, 60, 20)
    WORDS[400, t] = lambda i, t=t: str(t - 373 if t < 380 else i)
    PANELS[400, t] = lambda i: [((290, 198, 60, 22), "TIME", (110, 60, 20))]
COUNTS[400, 380] = 100
# The open task of the puzzle mode (WindowAnimator.checkFinished, in header list 339, beside the
# rows): its kind by frame, as PuyoTaskMode.evaluateCondition tests its mode (355 mode 1, a chain
# of just N; 356 mode 0, N or more; 357 mode 3, colours at once; 358 mode 2, pieces at once; 359
# mode 4, pieces erased in all, of any colour or of one; 360 the count of 359; 361 mode 5, the
# marked piece). Its number is the sprite's count, which the image op adds to the texture: in
# texture k of f401 a word's %N reads k + N and %c names colour k (none, colours 1-3).
TASKS = {355: "JUST %2", 356: "CHAIN %2", 357: "COLORS %2", 358: "ERASE %5", 359: "VANISH %c", 360: "%0", 361: "MARK"}
for t, w in TASKS.items():
    LAYOUT[400, t] = lambda i, t=t: (340, 206, 180, 40) if t != 360 else (530, 206, 90, 40)
    WORDS[400, t], ROLES[400, t] = lambda i, w=w: w, BUTTON["selected"]
COLOR_WORDS = ["ANY", "RED", "GREEN", "BLUE"]
TEXT = lambda wd, k: re.sub(r"%(\d|c)", lambda m: COLOR_WORDS[k] if m[1] == "c" else str(k + int(m[1])), wd)
WORD_TEXTURES = {401: 4}  # f401's textures 0-3 are spriteBank 0-3 (BattleScreen.loadLayer(2))
# The versus result (scene 18; stage/event/impl/ResultStageEventHandler on f2030): 10 shows from
# the start and, once it has played, lets a tap on group 22's area go on (VsResultScene), so it
# lies there; the win streak's grade of a won round (0 then 1 for grade 4, 2-4 for grades 3-1, 5
# none: OpponentTable's result, the player's peak) over it; 15, the winner's line (entry =
# character * 3 + a random 0-2), above. 8 and 13 are not drawn: their entries only move the
# winner's panels (PlayField layers 0 and 1), here by nothing. GameScreenUpdater.drawNextPreview
# draws the board; it loads texture 0, which holds the words' picture, and the winner's texture.
WORD_TEX[2030] = 2030
LAYOUT[2030, 10], WORDS[2030, 10], ROLES[2030, 10] = LAYOUT[1002, 23], lambda i: "NEXT", BUTTON["normal"]
GRADES = ["GRADE 4", "GRADE 4", "GRADE 3", "GRADE 2", "GRADE 1", "NO GRADE"]
for t in range(6):
    LAYOUT[2030, t], ROLES[2030, t] = lambda i: (340, 340, 280, 60), BUTTON["selected"]
    WORDS[2030, t] = lambda i, t=t: GRADES[t]
LAYOUT[2030, 15], ROLES[2030, 15] = lambda i: (340, 260, 280, 60), (90, 40, 110)
COUNTS[2030, 15] = 66  # entry = character * 3 + 0-2, for the 22 characters
WORDS[2030, 15] = lambda i: "%d WINS" % (i // 3) if i < 66 else None  # the winner's number
LAYOUT[2030, 8] = LAYOUT[2030, 13] = lambda i: (320, 240, 2, 2)  # the panels keep their own place
# The win streak's total rank (scene 14; playfield/StageSprites layout 3 on f3030, PlayField's
# block 2): round i is a row in PlayField layer i + 1, placed at the entry of line i (26 for round
# 0, 27 for the others, each round 48 below the last), drawn as a row (29) holding the lists 30
# (entries 0-2), with ROUND n (31, entry i), its opponent's number (24, entry = character) and its
# result (23, entry 4 - OpponentTable's status, MainController's winner mask: 3 WIN, player 1 won,
# green; 2 LOSE, the CPU, red; 4 -, not played, grey); line 28 (layer 8), shown last, holds the
# rank of the run (22, entry 4 - OpponentTable.getSum(), 5 for rank 4 at the options' top CPU
# level, as StageSprites.toFrame). Where a tap goes on to the title (group 23, f3030 32) lies below
# it; no sprite draws there, and the rank's animation is also the guide's, so the last round's
# number (31, entry 6, on row 7, which lies 48 * 6 - 200 pixels off the row's frame) shows TITLE.
# The lines 26 and 27 only give each row its place: their own boxes are empty.
LAYOUT[3030, 26], LAYOUT[3030, 27] = lambda i: (320, 40, 2, 2), lambda i: (320, 88, 2, 2)
LAYOUT[3030, 29], ROLES[3030, 29] = lambda i: (40, 240, 560, 44), (35, 35, 45)
LISTS |= {(3030, 28), (3030, 30)}
LAYOUT[3030, 31], ROLES[3030, 31] = lambda i: (46, 244, 150, 36), (20, 90, 60)
WORDS[3030, 31] = lambda i: "ROUND %d" % (i + 1) if i < 7 else None
PANELS[3030, 31] = lambda i: [((380, 428 - (48 * 6 - 200), 240, 48), "TITLE", BUTTON["normal"])] if i == 6 else []
LAYOUT[3030, 24], WORDS[3030, 24] = lambda i: (206, 244, 190, 36), lambda i: "%d" % i if i < 22 else None
RESULT = {2: ("LOSE", PLAYER[2]), 3: ("WIN", (20, 110, 40)), 4: ("-", LOCKED)}
LAYOUT[3030, 23], WORDS[3030, 23] = lambda i: (406, 244, 190, 36), lambda i: RESULT[i][0] if i in RESULT else None
ROLES[3030, 23] = lambda i: RESULT[i][1] if i in RESULT else LOCKED
LAYOUT[3030, 22], ROLES[3030, 22] = lambda i: (206, 380, 190, 36), BUTTON["selected"]
WORDS[3030, 22] = lambda i: "RANK %d" % (4 - i) if i < 5 else "RANK 4+" if i == 5 else None
LAYOUT[3030, 32] = lambda i: (380, 428, 240, 48)

# What the screens draw behind and over their own sprites: the backdrop (animation/score/
# ScoreDigitScene on f3200, entry = the stage, drawn first) fills the screen; the common sheet's
# frame parts (k/e/stage/PuyoStage on f4: 1, also drawn scaled while loading, and 4 and 2, drawn
# over the menus) lie along the bottom edge, clear of the controls.
LAYOUT[3200, 0], ROLES[3200, 0] = lambda i: (0, 0, 640, 480), (16, 18, 26)
for t, x in ((1, 0), (4, 214), (2, 428)):
    LAYOUT[4, t] = lambda i, x=x: (x, 472, 212, 8)

# The records, the options and the guide (scenes 7, 6, 9).
# The records (online/login/LoginFlow, playfield/ResultView mode 7 on f3060, with the sprites
# FrameTable.playerStateTableD gives): the six rows (233, normal) lie in a column on the left,
# the chosen one drawn again over it by 234 (selected; the code sets its frame to the row). Row 0
# is the win streak (ChallengeRecords), rows 1-4 the endless modes' records (ResultView.setPhase
# reads the records of play modes 1-4), row 5 signs in. Row 5's frame also draws the buttons
# along the bottom: send (235, area 6), areas 8 and 9 (236 frames 0, 1: both sign in to the games
# service, through scene 35) and back (area 7); area 10 (236 frame 2) is read by nothing and
# shows nothing. A row's detail (rows 1-4) shows its three records on the right, 131 apart (the
# code's layers 2-4): a caption (229: frames 3 * (row - 1) + rank on the first page, 12 on the
# second, which a second tap on the row opens) and four numbers drawn digit by digit
# (NumberDisplay: frame d is the digit d, frame 10 the time's separator): the score or first
# value (225), the time (226) and two counts (227, 228).
REC_ROW = rows(10, 14, 220, 52, 6)
LAYOUT[3060, 233] = REC_ROW
# 234 also opens the screen (FrameTable.pairIndexAlt, ResultView.updateFrame): it plays entries
# 0-10 once, over the rows and then nowhere, before it stays on the chosen row.
LAYOUT[3060, 234], COUNTS[3060, 234] = lambda i: REC_ROW(i) if i < 6 else (320, 240, 2, 2), 11
WORDS[3060, 234] = WORDS[3060, 233]
ROLES[3060, 234] = BUTTON["selected"]
PANELS[3060, 233] = lambda i: [(LAYOUT[3060, 235](0), "SEND", BUTTON["normal"]),
                               (LAYOUT[3060, 236](0), "SIGN IN", BUTTON["normal"]),
                               (LAYOUT[3060, 236](1), "SIGN IN", BUTTON["normal"]),
                               (LAYOUT[4, 3](0), "BACK", BUTTON["normal"])] if i == 5 else []
DIGIT_BOX = (60, 60, 72)  # a number's digits: dark grey, white digits
for t, y in ((225, 14), (226, 44), (227, 74), (228, 104)):
    LAYOUT[3060, t] = lambda i, y=y: (330, y, 12 if i == 10 else 22, 28)
    WORDS[3060, t] = lambda i: str(i) if i < 10 else ":" if i == 10 else None
    ROLES[3060, t] = DIGIT_BOX
LAYOUT[3060, 229] = lambda i: (250, 14, 72, 118)
WORDS[3060, 229] = lambda i: str(i % 3 + 1) if i < 12 else "PAGE 2" if i == 12 else None
ROLES[3060, 229] = (30, 80, 60)
# Each record's value that StageController.applyPieceSet sets (the character that made it, or the
# second page's count: f3070 14, entry = the value, as a number; lists 6-8, on 257 entries 1-3).
LAYOUT[3070, 14], WORDS[3070, 14] = lambda i: (514, 14, 116, 28), lambda i: str(i)
# Row 0's detail (ResultView mode 7, phase 0, layer 1; FrameTable.recordCharacters and
# recordLists): the 22 characters in CharacterData.shuffleB order, slot s in column s % 4 and row
# s / 4 of a grid whose offsets the code takes from the frames of box 3 (256, which plays once:
# 2x2, so its offsets end 86 and 64 apart) from slot 20's place (the bottom left). Box 3 is also
# the list of the slots' boxes (254), which it shows at scale 1 from the frame where the grid has
# its rows. Each box holds the character's picture (f3070 0, entry = the character; list 4) and
# its rank badge (255, entry 1 + the win streak's rank against it, RANK n as on the total rank, 6
# RANK 4+, 0 none yet; list 5). Both lists lie at 257's anchor, so that f3070 0, which the
# character select also places (at f3030 5 entry 3, the strip's right side), lies on the box.
LAYOUT[3060, 254], ROLES[3060, 254] = lambda i: (250, 340, 82, 60), (35, 35, 45)
LAYOUT[3060, 256] = lambda i: (320, 240, 2, 2) if i < 18 else (320, 240, 4096, 4096)
LIST_AT[3060, 257] = lambda i: (-66, 104) if i == 0 else (0, 131 * (i - 1))
LAYOUT[3070, 0], WORDS[3070, 0] = lambda i: (320, 240, 74, 24), WORDS[3070, 4]
LAYOUT[3060, 255] = lambda i: (320, 268, 74, 22)
WORDS[3060, 255] = lambda i: "-" if i == 0 else "RANK %d" % (i - 1) if i < 6 else "RANK 4+" if i == 6 else None
ROLES[3060, 255] = lambda i: LOCKED if i == 0 else (20, 90, 60)

# The options (scene/play/PlayScene, ResultView mode 6): each row's value is a frame of 199 (198
# on the cursor's row; ResultView.refreshLabels: frame = the row's first frame + OptionData's
# value, the rows' frames being 0-1, 2-3, 4-7, 8-10, 11-12, 13-19, 20-21, 22-23), drawn with its
# row's offset, so every frame lies on row 0, right of the row's arrows, which it draws too (the
# code's own arrows, 27-30, show only on the cursor's row and are the rule edit's as well). Values
# as the code reads them: sound 0 stops the music, vibration 0 and the cut-ins 0 are on, hints 1
# are off; the controls, the CPU level and the nuisance speed are numbered. Rows 3 and 5 are
# locked for a non-member: 200 (frames 8 and 13) lies over their arrows and value.
OPTION_VALUES = (["OFF", "ON", "ON", "OFF"] + [str(k) for k in range(1, 5)] + [str(k) for k in range(1, 4)]
                 + ["ON", "OFF"] + [str(k) for k in range(1, 8)] + ["ON", "OFF", "ON", "OFF"])
OPTION_ROW0 = grid(10)
for t in (198, 199):
    LAYOUT[3060, t] = lambda i: (520, 10, 110, 32)
    WORDS[3060, t] = lambda i: OPTION_VALUES[i] if i < len(OPTION_VALUES) else None
    PANELS[3060, t] = lambda i, t=t: [(OPTION_ROW0(10), "-", ROLES[3060, t]), (OPTION_ROW0(11), "+", ROLES[3060, t])]
LAYOUT[3060, 200] = lambda i: (320, 10, 310, 32)
WORDS[3060, 200] = lambda i: "LOCKED"
ROLES[3060, 200] = (85, 85, 85)
# The back button (area 26, f4 3: cancels, the values before the visit come back) has no sprite
# of its own here: the exit row's label (195/196 frame 9, drawn 342 below row 0) carries it.
for t in (195, 196):
    PANELS[3060, t] = lambda i: [((520, 414 - 342, 110, 52), "BACK", BUTTON["normal"])] if i == 9 else []

# Screen titles (249, in a list at the anchor; the frame picks the screen): 2 the options, 6 and
# 7 the guide's two pages. Other frames keep what an earlier section gave them.
_title_at, _title_word = LAYOUT.get((3060, 249)), WORDS.get((3060, 249))
TITLES = {2: ((320, 320, 310, 56), "OPTIONS"), 6: ((330, 14, 300, 40), "RULES"), 7: ((436, 14, 194, 40), "CHARACTERS")}
LAYOUT[3060, 249] = lambda i: TITLES[i][0] if i in TITLES else _title_at(i) if _title_at else \
    ((11 * 249 + i) % 100 % 10 * 32 + 320, (11 * 249 + i) % 100 // 10 * 24 + 240, 32, 24)
WORDS[3060, 249] = lambda i: TITLES[i][1] if i in TITLES else _title_word(i) if _title_word else None

# The guide (scene 9, charselect/state/CharSelectState with nextpuyo/NextPuyoRenderer on f3060). Its
# rules page (group 28) shows four of the twelve rules on a wheel, slots 58 apart (the rows one
# taps, 184 frames 0-3, lie 58 apart too): a slot's border (138 chosen, 139 not), face (131/132),
# the rule's swatch (135, frame = rule: "RULE"), a strip (137) and its state (144 open: the rule's
# number; 142 locked; 143 locked until a date). The chosen slot's page lies on the right: backdrop
# 91, title bar 176 under the title (249 frame 6), UP (168) and DOWN (170, each replayed when
# tapped) on the wheel's turn areas (184 frames 8, 9), and the rule's page (98 open, 97 until a
# date, whose month and day 173 draws digit by digit at 114's anchors, 94 locked). The characters
# page (group 29): backdrop 102 holds the 22 characters (area i: 189 frame
# CharacterData.shuffleC[i]), numbered; 179 and the title (249 frame 7); the chosen character's page
# (109 open, 108 until a date, digits at 125's anchors, 105 locked), which also marks the character
# in the grid. The code's own marker, covers and locks there (f3030, f3070, at 163's and 160's
# anchors) are left as they were. The page switch (187 frame 0, areas 6 / 22) and the back button
# (areas 7 / 23) ride on the backdrops 91 and 102.
LAYOUT[3060, 184] = rows(30, 14, 280, 52, 6, 300, 58)
for t in (138, 139):
    LAYOUT[3060, t] = lambda i: (30, 14, 280, 52)
for t in (131, 132):
    LAYOUT[3060, t] = lambda i: (34, 18, 40, 44)
LAYOUT[3060, 135], WORDS[3060, 135] = lambda i: (78, 18, 40, 44), lambda i: "RULE"
LAYOUT[3060, 137] = lambda i: (30, 14, 6, 52)
LAYOUT[3060, 144], WORDS[3060, 144] = lambda i: (122, 18, 184, 44), lambda i: str(i + 1) if i < 12 else None
ROLES[3060, 144] = (30, 90, 60)
LAYOUT[3060, 142], WORDS[3060, 142] = lambda i: (122, 18, 184, 44), lambda i: "LOCKED"
LAYOUT[3060, 143], WORDS[3060, 143] = lambda i: (122, 18, 108, 44), lambda i: "OPENS"
ROLES[3060, 142] = ROLES[3060, 143] = ROLES[3060, 94] = ROLES[3060, 97] = ROLES[3060, 105] = ROLES[3060, 108] = (85, 85, 85)
# A date's digit (173) lies 224 left of and 220 above its anchor: a slot's month and day sit in
# its list, which puts every item on the list's own place (SpriteList.draw), so both would
# overlap there; they lie under the slot's swatch instead. The pages' dates take their anchors
# (114, 125: month's and day's last digit) as NumberDisplay's offset, set back by as much.
LAYOUT[3060, 173] = lambda i: (96, 20, 14, 40)
WORDS[3060, 173] = lambda i: str(i) if i < 10 else None
ROLES[3060, 173] = DIGIT_BOX
DATE = lambda x, y: lambda i: (x + 223 + 50 * (i % 2), y + 219, 2, 2)
LAYOUT[3060, 114] = DATE(514, 260)
LAYOUT[3060, 125] = DATE(520, 150)
GUIDE_BUTTONS = lambda switch: [(LAYOUT[3060, 187](0), switch, BUTTON["normal"]), (LAYOUT[4, 3](0), "BACK", BUTTON["normal"])]
LAYOUT[3060, 91] = lambda i: (322, 8, 316, 398)
PANELS[3060, 91] = lambda i: GUIDE_BUTTONS("CHARACTERS")
LAYOUT[3060, 176] = lambda i: (330, 14, 300, 40)
LAYOUT[3060, 168], WORDS[3060, 168] = lambda i: LAYOUT[3060, 184](8), lambda i: "UP"
LAYOUT[3060, 170], WORDS[3060, 170] = lambda i: LAYOUT[3060, 184](9), lambda i: "DOWN"
ROLES[3060, 168] = ROLES[3060, 170] = BUTTON["normal"]
for t, word in ((98, lambda i: f"RULE"), (94, lambda i: "LOCKED")):
    LAYOUT[3060, t], WORDS[3060, t] = lambda i: (330, 250, 280, 150), word
LAYOUT[3060, 97], WORDS[3060, 97] = lambda i: (330, 250, 150, 60), lambda i: "OPENS"
GUIDE_CHAR = lambda k: LAYOUT[3060, 189](SHUFFLE_C[k])
SHUFFLE_C = [0, 12, 8, 14, 4, 19, 18, 7, 1, 13, 5, 23, 2, 11, 9, 6, 10, 15, 17, 16, 20, 22]  # CharacterData.SORT_KEY
LAYOUT[3060, 102] = lambda i: (4, 4, 426, 402)
PANELS[3060, 102] = lambda i: [(GUIDE_CHAR(k), str(k + 1), BUTTON["normal"]) for k in range(22)] + GUIDE_BUTTONS("RULES")
LAYOUT[3060, 179] = lambda i: (436, 14, 194, 40)
for t, word in ((109, lambda i: str(i + 1) if i < 22 else None), (105, lambda i: "LOCKED"), (108, lambda i: "OPENS")):
    LAYOUT[3060, t], WORDS[3060, t] = lambda i, t=t: (436, 70, 194, 120 if t != 108 else 70), word
    PANELS[3060, t] = lambda i: [(GUIDE_CHAR(i), str(i + 1), BUTTON["selected"])] if i < 22 else []


# Sheets whose sprites may draw from each other's textures share one picture of words: the records
# detail points the menus' texture 0 at f3071's (playfield/PlayField.showRecordResult).
SHARED_WORDS = [{3060, 3070}]

def word_list(n):
    """The words of sheet n (or of the file holding its textures), in a fixed order."""
    sheets = [f for f, tf in WORD_TEX.items() if n in (f, tf)]
    sheets += [f for g in SHARED_WORDS if g & set(sheets) for f in g]
    return sorted(({w(i) for (f, t), w in WORDS.items() if f in sheets for i in range(COUNTS.get((f, t), ENTRIES))}
                   | {p[1] for (f, t), ps in PANELS.items() if f in sheets for i in range(ENTRIES) for p in ps(i)}) - {None})

@functools.lru_cache(None)
def word_cells(n):
    """Word -> (x, y, w, h) in the words' picture: rows of 22 pixels, each word (at most 124 wide)
    after the last one on its row while the row's 256 pixels (WORD_WIDTH) hold it."""
    from PIL import ImageFont
    font = ImageFont.truetype(FONT, 16)
    cells, x, y = {}, 0, 0
    for wd in word_list(n):
        w = min(124, max(font.getbbox(TEXT(wd, k))[2] for k in range(4)) + 2)
        x, y = (0, y + 22) if x + w + 4 > WORD_WIDTH.get(n, 256) else (x, y)
        cells[wd], x = (x + 2, y + 1, w, 20), x + w + 4
    return cells

def word_parts(n):  # P: part 0 stays the 8x8 default; part k + 1 is word k of the picture
    return part(1) + b"".join(struct.pack(">5H", 0, *c) for c in word_cells(n).values())

@functools.lru_cache(None)
def word_texture(n, k=0):  # T: the words of sheet n in white on transparent, deflated (k: TEXT)
    from PIL import Image, ImageDraw, ImageFont
    font = ImageFont.truetype(FONT, 16)
    cells = word_cells(n)
    # The texture atlas places a picture on whole 32-pixel blocks, aligned to its own size.
    img = Image.new("RGBA", (WORD_WIDTH.get(n, 256), -(-max([y + 21 for x, y, w, h in cells.values()], default=0) // 32) * 32 or 32), (0, 0, 0, 0))
    d = ImageDraw.Draw(img)
    for wd, (x, y, w, h) in cells.items():
        d.text((x, y), TEXT(wd, k), font=font, fill=(255, 255, 255, 255))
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
        at = LIST_AT.get((f, t), (0, 0))  # a list's anchor, or a function of the entry
        at = at(i) if callable(at) else at
        ops += struct.pack(">hhhhHH", -1, -64, *((*at, 4096, 4096) if unit else (x, y, w, h)))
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

# G: f3's block i serves colour count SEED_COUNTS[i] (StageDataLoader: STAGE_TABLE's reads,
# LAYOUT_INDEX's slots, pages[count - 1]); blocks 3 and 7 also fill level 1's unused slots 1 and 2.
SEED_COUNTS = [3, 3, 1, 3, 4, 4, 2, 4, 5, 5, 5]

# A settled staircase that chains n times in k colours once a piece of the key colour lands on
# column 0.
def seed(n, k):
    cols = [[] for _ in range(6)]  # bottom up
    c = lambda g: g % k + 1  # step g's colour
    cols[0] += [c(0)] * 2  # the key group: two in column 0 and one in column 1
    cols[1].append(c(0))
    for g in range(1, min(n, 5)):  # step g: three in column g, to drop onto the one in column g + 1
        cols[g] += [c(g)] * 3
        cols[g + 1].append(c(g))
    if n == 6:  # three in column 5, and one in column 4 that a spacer keeps off them until step 5
        cols[5] += [c(5)] * 3
        cols[4] += [c(3), c(5)]
    rec = bytearray(38)
    for x, col in enumerate(cols):
        for h, v in enumerate(col):
            rec[(11 - h) * 3 + x // 2] |= v << (4 if x % 2 == 0 else 0)
    rec[36] = 0x0A  # the key group's upper cell in column 0: column 0, stored row 10
    return bytes(rec)

def seeds(k):  # chain lengths 1 to hi: 6, or as many as k colours keep apart (the spacer needs 3)
    hi = 1 if k == 1 else 5 if k == 2 else 6
    recs = [struct.pack("<H", 1) + seed(n, k) for n in range(1, hi + 1)]
    offs = [4 + 4 * hi + 40 * i for i in range(hi)]
    return struct.pack("<HH", 1, hi) + b"".join(struct.pack("<I", o) for o in offs) + b"".join(recs)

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
    # The words are in texture 0, which is all the words' parts use; the texture atlas (2048x2048)
    # can't hold a picture of words in every texture. f401: BattleScreen binds f401's 0-3 as f400's.
    # The menus' caches (playfield/PlayField.ITEM_TABLE) bind texture i as entry i, except f3110,
    # whose entries are the chosen characters' textures: there every texture holds the words.
    if n in WORD_TEX.values():
        w = WORD_TEXTURES.get(n, 1) if n in (401, 1002, 2030, 3031, 3041, 3051, 3061, 3071, 3100) else t
        return parts + [anim(n, i) for i in range(a)] + [word_texture(n, k if n in WORD_TEXTURES else 0) for k in range(w)] + [texture(i, tex.get(i)) for i in range(w, t)]
    return parts + [anim(n, i) for i in range(a)] + [texture(i, tex.get(i)) for i in range(t)]

FILES = {2: [sine()], 3: [seeds(k) for k in SEED_COUNTS], 4: sheet(3, 5, 2), 5: sheet(1, 25, 1), 6: sheet(1, 3, 1),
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
