#!/usr/bin/env python3
"""Writes the game's placeholder resources into src/main/resources.

Every picture is a plain solid-colour PNG (a sprite sheet is a row of such blocks), every sound a
silent MIDI file, and the packs (*.MID) are in the index format that ResourceLoader.loadIndex
reads: [1 byte count] then per file [20 bytes name][4 bytes offset][4 bytes size], little-endian,
offsets counted from the start of the pack. Run: python3 tools/make_resources.py
"""
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "resources")


def png(blocks, height):
    """A PNG made of solid blocks side by side: blocks is a list of (width, rgb)."""
    row = bytearray()
    for width, rgb in blocks:
        row += bytes(((rgb >> 16) & 255, (rgb >> 8) & 255, rgb & 255)) * width
    raw = b"".join(b"\0" + bytes(row) for _ in range(height))

    def chunk(kind, body):
        return struct.pack(">I", len(body)) + kind + body + struct.pack(">I", zlib.crc32(kind + body))

    width = sum(w for w, _ in blocks)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


def solid(width, height, rgb):
    return png([(width, rgb)], height)


def silent_midi():
    """One track that rests two seconds (384 ticks at 96 a quarter, 120 bpm), then ends."""
    track = b"\x83\x00\xff\x2f\x00"
    return (b"MThd" + struct.pack(">IHHH", 6, 0, 1, 96)
            + b"MTrk" + struct.pack(">I", len(track)) + track)


def name20(name):
    return name.encode("ascii").ljust(20, b"\0")


def pack(files):
    """files: list of (name, bytes). Returns the pack with its index in front."""
    offset = 1 + 28 * len(files)
    index, body = bytearray([len(files)]), bytearray()
    for name, data in files:
        index += name20(name) + struct.pack("<ii", offset + len(body), len(data))
        body += data
    return bytes(index + body)


def le16(*values):
    return b"".join(struct.pack("<h", v) for v in values)


class Sprite:
    """One sprite's four files (.png .cmu .frm .act). Frame 0 draws nothing. A sprite's origin is
    the middle of its feet: a pose of width w and height h is drawn and boxed from (-w/2, -h)."""

    def __init__(self, name):
        self.name, self.blocks, self.frames, self.boxes, self.actions = name, [], [[]], [None], []

    def pose(self, w, h, rgb, lift=0, at=None):
        """A frame drawing a solid block; at pads the frame list so that it gets that id."""
        while at is not None and len(self.frames) < at:
            self.frames.append([])
            self.boxes.append(None)
        self.blocks.append((w, h, rgb))
        self.frames.append([(len(self.blocks) - 1, -(w // 2), -h - lift)])
        self.boxes.append((-(w // 2), -h - lift, w, h))
        return len(self.frames) - 1

    def action(self, steps, loop=True, then=None):
        """steps: (frame, ticks, x step, y step). With then, the action goes on to that action
        when its frames are done; else it loops, or with loop False holds its last frame."""
        self.actions.append((steps, loop, then))
        return len(self.actions) - 1

    def files(self):
        x, modules = 0, []
        for w, h, _ in self.blocks:
            modules.append((x, 0, w, h))
            x += w
        sheet = png([(w, rgb) for w, _, rgb in self.blocks], max(h for _, h, _ in self.blocks))
        cmu = name20(self.name) + le16(len(modules)) + b"".join(le16(*m) for m in modules)
        frm = name20(self.name) + le16(len(self.frames))
        for parts in self.frames:
            frm += bytes([len(parts)]) + b"".join(le16(*part) for part in parts)
        act = name20(self.name) + le16(len(self.actions))
        for number, (steps, loop, then) in enumerate(self.actions):
            act += name20("a%d" % number) + bytes([len(steps), int(loop), 0, then or 0, int(then is not None), 0])
            for frame, ticks, dx, dy in steps:
                box = self.boxes[frame] or (0, 0, 0, 0)
                act += bytes([frame, ticks]) + le16(dx, dy, 0, 0, 0, 0, *box)
        return [(self.name + ".png", sheet), (self.name + ".cmu", cmu), (self.name + ".frm", frm),
                (self.name + ".act", act)]


class Stage:
    """An event's pack: its sprites, the object list (.obl), the frame table, a map with its tiles
    and the map's object records."""

    def __init__(self, cols, tiles):
        self.sprites, self.entries, self.records = [], [], []
        self.cols, self.tiles = cols, tiles
        self.grid = [[0] * cols for _ in range(20)]

    def sprite(self, name):
        self.sprites.append(Sprite(name))
        return self.sprites[-1]

    def entry(self, kind, layer, sprite, first_action, half_w, half_h):
        """What a record or a spawn of (kind, layer) becomes: .obl id and type."""
        self.entries.append((kind, layer, sprite.name, first_action, half_w, half_h))

    def put(self, pool, kind, layer, x, y):
        """A map record; pool 0 is the hero's, 1 the partner's, 2 the objects'."""
        self.records.append((pool, kind, layer, x, y))

    def fill(self, rows, cols, tile):
        for r in rows:
            for c in cols:
                self.grid[r][c] = tile

    def pack(self):
        files = []
        for sprite in self.sprites:
            files += sprite.files()
        obl = bytes([len(self.entries)])
        for kind, layer, name, first, half_w, half_h in self.entries:
            obl += le16(kind, layer) + bytes([half_w, half_h]) + name20(name) + bytes([first])
        ids = sorted(set(e[0] for e in self.entries))
        table = name20("stage") + le16(len(ids), 2) + b"".join(le16(i, 0) for i in ids)
        body = bytearray(b"\0\0\0" + name20("tiles.dat") + name20("stage.spr") + b"\1"
                         + le16(20, self.cols) + b"\0\0")
        for row in self.grid:
            body += bytes(row)
        body += bytes(20 * self.cols)
        tiles = name20("tiles.bmp") + le16(len(self.tiles))
        for n in range(len(self.tiles)):
            tiles += b"\0" + le16(16 * n, 0) + bytes(4)
        counts = [sum(1 for r in self.records if r[0] == pool) for pool in range(3)]
        spr = b"\0\0" + le16(*counts)
        for pool, kind, layer, x, y in sorted(self.records, key=lambda r: r[0]):
            spr += le16(x, y) + bytes([pool]) + le16(layer, 0, 0, 0) + bytes(20) + le16(kind) + bytes(9)
        return pack(files + [("stage.obl", obl), ("stage.pro", table), ("stage.map", bytes(body)),
                             ("tiles.dat", tiles), ("tiles.png", png([(16, rgb) for rgb in self.tiles], 16)),
                             ("stage.spr", spr)])


def write(name, data):
    with open(os.path.join(OUT, name), "wb") as out:
        out.write(data)


# Colours of the menus: the highlighted glyphs (zi1, right half of help.png) stand out from the
# others (zi2, left half of help.png).
HIGHLIGHT, PLAIN = 0xFFD700, 0x6A6A6A


def menus():
    write("help.png", png([(24, PLAIN), (24, HIGHLIGHT)], 13))
    write("menu.MID", pack([
        ("menu.png", solid(176, 205, 0x2E6FB0)),
        ("caidan.png", solid(100, 30, 0x8FC6E8)),
        ("zi1.png", solid(156, 13, HIGHLIGHT)),
        ("zi2.png", solid(156, 13, PLAIN)),
        ("guanka.png", solid(176, 205, 0x28E0A8)),
        ("wenhao.png", solid(26, 24, 0x9A9A9A)),
        ("shou.png", solid(20, 14, 0xF05A28)),
    ]))
    write("fengmian.MID", pack([
        ("fengmian.png", solid(176, 205, 0x1E8A3C)),
        ("aoyun.png", solid(120, 30, 0xE8C020)),
        ("a0.png", solid(27, 27, 0x2060E0)),
        ("a00.png", solid(27, 27, 0x202020)),
        ("a2.png", solid(27, 27, 0xE02020)),
        ("a8.png", solid(27, 27, 0x20A040)),
    ]))
    write("start.mid", silent_midi())


# Sounds of the stages, all silent.
def sounds():
    for name in ("run", "win", "fil", "shoot", "sw", "sheJian", "moto"):
        write(name + ".mid", silent_midi())


# Tiles of the stage maps, by id from 1.
STANDS, TRACK, LINE, GRASS, FINISH_LINE, PODIUM, SKY, WATER, ROPE, ROAD = 1, 2, 3, 4, 5, 6, 7, 8, 9, 10
TILES = [0x8C8C8C, 0xB5523B, 0xF0F0F0, 0x3C9A3C, 0xF0F000, 0xD8C8A0, 0x87CEEB, 0x1E90FF, 0xFF5050, 0x404040]
HERO_LANE, PARTNER_LANE = 120, 184


def runner(stage, name, colours):
    """The hero or the partner: run, hit, fall and jump. Map sprites start mirrored, so a step of
    -4 moves them 4 pixels right."""
    run, hit, fall, jump = colours
    sprite = stage.sprite(name)
    sprite.action([(sprite.pose(12, 24, run), 2, -4, 0)])
    sprite.action([(sprite.pose(12, 24, hit), 2, -1, 0)])
    sprite.action([(sprite.pose(24, 10, fall), 2, 0, 0)])
    sprite.action([(sprite.pose(12, 24, jump, lift=20), 12, -4, 0)], then=0)
    return sprite


def obstacles(stage):
    """The Thing sprite: obstacles of layers 4, 5 and 8 (actions 0 to 2), then the decoration."""
    thing = stage.sprite("Thing")
    for w, h, rgb in ((4, 14, 0x202020), (12, 12, 0x8B4513), (12, 16, 0xC0A0FF)):
        thing.action([(thing.pose(w, h, rgb), 10, 0, 0)])
    thing.action([(thing.pose(14, 14, 0xE0E0E0), 4, 0, 0), (0, 1, 0, 0)], loop=False)
    for first, layer in enumerate((4, 5, 8)):
        stage.entry(1, layer, thing, first, 10, 20)
    stage.entry(10, 0, thing, 3, 10, 20)
    return thing


def course(beside, line, lane, finish_cols):
    """A race map 120 tiles long: two lanes (feet at HERO_LANE and PARTNER_LANE) between lines,
    the given columns across them in the finish colour, and the podium below the view at the
    left, where a won result is shown."""
    stage = Stage(120, TILES)
    stage.fill(range(0, 4), range(120), beside)
    stage.fill((4, 8, 12), range(120), line)
    stage.fill((5, 6, 7, 9, 10, 11), range(120), lane)
    stage.fill(range(13, 20), range(120), beside)
    stage.fill(range(4, 13), finish_cols, FINISH_LINE)
    stage.fill(range(14, 20), range(0, 11), PODIUM)
    return stage


def hurdles():
    """Event 1: 110 m (a tile a metre) from the start line at x 64 to the finish at x 1824."""
    stage = course(STANDS, LINE, TRACK, (4, 114))

    hero = runner(stage, "Hero", (0x2050E0, 0xFF9020, 0x401880, 0x60C0FF))
    hero.action([(hero.pose(16, 28, 0xFFD700), 10, 0, 0)])
    hero.action([(hero.pose(16, 20, 0x505050), 10, 0, 0)])
    hero.action([(hero.pose(12, 24, 0x4090FF), 8, -7, 0)], then=0)
    runner(stage, "Rival", (0xD02020, 0xFF6060, 0x601010, 0xFFB0B0))

    obstacles(stage)
    enemy = stage.sprite("Enemy")
    enemy.action([(enemy.pose(14, 10, 0xFF8C00), 10, 0, 0)])
    knocked = enemy.pose(14, 10, 0xFFD0A0)
    enemy.action([(knocked, 12, 0, -6), (knocked, 1, 0, 0)], loop=False)
    item = stage.sprite("Item")
    ball = item.pose(8, 8, 0x00C0C0)
    item.action([(ball, 2, -2, 0)])
    item.action([(item.pose(8, 8, 0xC000C0), 4, 0, 0)], loop=False)
    item.action([(ball, 2, -6, 0)])
    goal = stage.sprite("Goal")
    goal.action([(goal.pose(4, 120, 0xF0F000), 10, 0, 0)])
    goal.action([(goal.pose(4, 120, 0xFF4040), 10, 0, 0)])

    stage.entry(100, 0, hero, 0, 16, 56)
    stage.entry(101, 0, stage.sprites[1], 0, 16, 56)
    stage.entry(2, 0, enemy, 0, 10, 20)
    stage.entry(3, 0, item, 0, 8, 8)
    stage.entry(11, 0, goal, 0, 4, 100)

    stage.put(0, 100, 0, 48, HERO_LANE)
    stage.put(1, 101, 0, 48, PARTNER_LANE)
    gaps = [int(64 + 16 * (13.72 + 9.14 * k)) for k in range(10)]
    for x in gaps:
        stage.put(2, 1, 4, x, HERO_LANE)
        stage.put(2, 1, 4, x, PARTNER_LANE)
    stage.put(2, 1, 5, (gaps[2] + gaps[3]) // 2, HERO_LANE)
    stage.put(2, 1, 8, (gaps[5] + gaps[6]) // 2, HERO_LANE)
    stage.put(2, 2, 0, (gaps[7] + gaps[8]) // 2, HERO_LANE)
    stage.put(2, 3, 0, 1200, 136)
    stage.put(2, 11, 0, 1824, 188)
    write("game1.MID", stage.pack())


def swimming():
    """Event 3: a 50 m pool, two laps long (a tile a metre), two lanes between ropes."""
    stage = course(STANDS, ROPE, WATER, (4, 114))

    hero = stage.sprite("Hero")
    hero.action([(hero.pose(24, 10, 0x2050E0), 2, -3, 0)])
    hero.action([(hero.pose(24, 10, 0xFF9020), 2, -1, 0)])
    hero.action([(hero.pose(24, 6, 0x401880), 2, 0, 0)])
    hero.action([(hero.pose(16, 28, 0xFFD700), 10, 0, 0)])
    hero.action([(hero.pose(16, 20, 0x505050), 10, 0, 0)])
    hero.action([(hero.pose(24, 10, 0x60C0FF, lift=8), 10, -3, 0)], then=0)
    hero.action([(hero.pose(24, 10, 0x4090FF), 8, -6, 0)], then=0)
    rival = stage.sprite("Rival")
    rival.action([(rival.pose(24, 10, 0xD02020), 2, -3, 0)])
    rival.action([(rival.pose(24, 10, 0xFF6060), 2, -1, 0)])
    rival.action([(rival.pose(24, 6, 0x601010), 2, 0, 0)])
    rival.action([(rival.pose(24, 10, 0xFFB0B0, lift=8), 10, -3, 0)], then=0)
    obstacles(stage)
    barrel = stage.sprite("Barrel")
    barrel.action([(barrel.pose(12, 12, 0xA0522D), 10, 0, 0)])
    struck = barrel.pose(12, 12, 0x5A2E10)
    barrel.action([(struck, 12, 0, 2), (struck, 1, 0, 0)], loop=False)
    mover = stage.sprite("Mover")
    mover.action([(mover.pose(12, 12, 0xC08040), 10, 0, 0)])
    mover.action([(mover.pose(12, 12, 0xE0A060), 10, 0, 0)])
    mover.action([(mover.pose(12, 12, 0x604020), 10, 0, 0)])
    goal = stage.sprite("Goal")
    goal.action([(goal.pose(4, 120, 0xF0F000), 10, 0, 0)])
    goal.action([(goal.pose(4, 120, 0xFF4040), 10, 0, 0)])

    stage.entry(100, 0, hero, 0, 16, 56)
    stage.entry(101, 0, rival, 0, 16, 56)
    stage.entry(31, 0, barrel, 0, 10, 20)
    stage.entry(4, 0, mover, 0, 10, 20)
    stage.entry(11, 0, goal, 0, 4, 100)

    stage.put(0, 100, 0, 48, HERO_LANE)
    stage.put(1, 101, 0, 48, PARTNER_LANE)
    for n in range(6):
        stage.put(2, 31, 0, 300 + 240 * n, HERO_LANE if n % 2 == 0 else PARTNER_LANE)
        stage.put(2, 4, 0, 200 + 260 * n, 140)
    for n, layer in enumerate((4, 5, 8, 4)):
        stage.put(2, 1, layer, 420 + 360 * n, HERO_LANE if n % 2 else PARTNER_LANE)
    stage.put(2, 11, 0, 1824, 188)
    write("game3.MID", stage.pack())


def motorcycle():
    """Event 5: a road of 120 tiles; RacingGame ends the race at the line 6 tiles before its end.
    The hero: ride, the win and lost poses of variant A (1, 2), fall, jump over, boost, and the
    win and lost poses 8 and 9."""
    stage = course(GRASS, LINE, ROAD, (114,))

    hero = stage.sprite("Hero")
    ride = hero.pose(24, 16, 0x2050E0)
    hero.action([(ride, 2, -4, 0)])
    hero.action([(hero.pose(16, 28, 0xFFD700), 10, 0, 0)])
    hero.action([(hero.pose(16, 20, 0x505050), 10, 0, 0)])
    hero.action([(hero.pose(24, 8, 0x401880), 2, 0, 0)])
    hero.action([(hero.pose(24, 16, 0x60C0FF, lift=16), 12, -4, 0)], then=0)
    hero.action([(ride, 2, -4, 0)])
    hero.action([(hero.pose(24, 16, 0x4090FF), 6, -8, 0)], then=0)
    hero.action([(ride, 2, -4, 0)])
    hero.action([(hero.pose(16, 28, 0xFFA500), 10, 0, 0)])
    hero.action([(hero.pose(16, 20, 0x303030), 10, 0, 0)])
    rival = stage.sprite("Rival")
    rival.action([(rival.pose(24, 16, 0xD02020), 2, -4, 0)])
    rival.action([(rival.pose(24, 16, 0xFF6060), 2, -1, 0)])
    rival.action([(rival.pose(24, 8, 0x601010), 2, 0, 0)])
    rival.action([(rival.pose(24, 16, 0xFFB0B0, lift=16), 12, -4, 0)], then=0)
    obstacles(stage)
    stage.entry(100, 0, hero, 0, 16, 56)
    stage.entry(101, 0, rival, 0, 16, 56)

    stage.put(0, 100, 0, 48, HERO_LANE)
    stage.put(1, 101, 0, 48, PARTNER_LANE)
    for n in range(12):
        stage.put(2, 1, (4, 5, 8)[n % 3], 300 + 120 * n, PARTNER_LANE if n // 3 % 2 else HERO_LANE)
    write("game5.MID", stage.pack())


def aimer(stage):
    """The hero of events 2 and 4, at the bottom of the screen: stand, walk (mirrored it walks
    left), fire (frames 13 and 16, which the group-2 rule looks for), the win pose 8 and the lost
    pose 9; actions 3 to 7 stand."""
    hero = stage.sprite("Hero")
    stand = hero.pose(12, 24, 0x2050E0)
    hero.action([(stand, 10, 0, 0)])
    hero.action([(hero.pose(12, 24, 0x4090FF), 4, 4, 0)], then=0)
    aimed, fired = hero.pose(12, 28, 0x00E0E0, at=13), hero.pose(12, 28, 0x008080, at=16)
    hero.action([(aimed, 2, 0, 0), (fired, 2, 0, 0)], then=0)
    for _ in range(3, 8):
        hero.action([(stand, 10, 0, 0)])
    hero.action([(hero.pose(16, 28, 0xFFD700), 10, 0, 0)])
    hero.action([(hero.pose(16, 20, 0x505050), 10, 0, 0)])
    stage.entry(100, 0, hero, 0, 16, 56)
    stage.put(0, 100, 0, 88, 196)
    return hero


def range_map():
    """A field one screen wide: sky above, ground at the bottom, the podium below the view."""
    stage = Stage(11, TILES)
    stage.fill(range(0, 13), range(11), SKY)
    stage.fill(range(13, 20), range(11), GRASS)
    stage.fill(range(14, 20), range(0, 11), PODIUM)
    return stage


def targets(stage, layers, poses, step):
    """Targets of the given layers (by colour in poses) queued left of the screen, so that they
    keep crossing above through the round at step pixels a frame; the decoration last."""
    thing = stage.sprite("Thing")
    for layer in sorted(poses):
        w, h, rgb = poses[layer]
        first = thing.action([(thing.pose(w, h, rgb), 10, -step, 0)])
        stage.entry(1, layer, thing, first, 16, 16)
    thing.action([(thing.pose(14, 14, 0xE0E0E0), 4, 0, 0), (0, 1, 0, 0)], loop=False)
    stage.entry(10, 0, thing, len(poses), 16, 16)
    for n, layer in enumerate(layers):
        stage.put(2, 1, layer, -24 - 40 * n, 40 + n * 37 % 100)
    return thing


# Layers of the targets: 9 alarm clock, 10 storm cloud, 11 pencil (12 in archery), 13 note, 3 amoeba.
TARGET_POSES = {9: (14, 14, 0xE03030), 10: (24, 12, 0x606080), 13: (12, 16, 0x1010A0), 3: (16, 16, 0x30E030)}
NOTE, PENCIL, CLOCK, CLOUD, AMOEBA = 13, 11, 9, 10, 3


def shooting():
    """Event 2: the hero walks the bottom and fires up at the targets (2 pixels a frame)."""
    stage = range_map()
    aimer(stage)
    poses = dict(TARGET_POSES)
    poses[PENCIL] = (20, 6, 0xF0C000)
    pattern = [NOTE, NOTE, PENCIL, NOTE, CLOCK, NOTE, CLOUD, NOTE, NOTE, PENCIL]
    targets(stage, pattern * 3 + [AMOEBA] + pattern[:9], poses, 2)
    write("game2.MID", stage.pack())


def archery():
    """Event 4: as shooting, but the hero looses arrows that fly up and to the left: type 21
    steep, type 22 flat; the rule releases them past the left edge or on a target."""
    stage = range_map()
    aimer(stage)
    poses = dict(TARGET_POSES)
    poses[12] = (20, 6, 0xF0C000)
    pattern = [NOTE, NOTE, 12, NOTE, CLOCK, NOTE, CLOUD, NOTE, NOTE, 12]
    thing = targets(stage, pattern * 3 + [AMOEBA] + pattern[:9], poses, 2)
    steep = thing.action([(thing.pose(4, 4, 0x000000), 10, -4, -8)])
    flat = thing.action([(thing.pose(4, 4, 0x000000), 10, -6, -6)])
    stage.entry(21, 0, thing, steep, 4, 4)
    stage.entry(22, 0, thing, flat, 4, 4)
    write("game4.MID", stage.pack())


if __name__ == "__main__":
    os.makedirs(OUT, exist_ok=True)
    menus()
    sounds()
    hurdles()
    shooting()
    swimming()
    archery()
    motorcycle()
