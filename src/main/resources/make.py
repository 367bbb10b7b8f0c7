#!/usr/bin/env python3
"""Makes the game's placeholder images and small data files in this folder.

Images are blank placeholders of one flat colour, of the sizes the code draws them at.
Frame tables hold 8 bytes a frame: width, height, source x (2), source y (2), x offset, y offset.
"""
import os, struct, zlib, math, wave

here = os.path.dirname(os.path.abspath(__file__))


def png(name, w, h, rgb):
    raw = b"".join(b"\0" + bytes(rgb) * w for _ in range(h))
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    data = b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0)) \
        + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b"")
    write(name + ".png", data)


def indexed(name, w, h, rgb):
    """An indexed-colour PNG of one colour; returns the offset of its palette data."""
    raw = b"".join(b"\0" + b"\0" * w for _ in range(h))
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    head = b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 3, 0, 0, 0))
    write(name + ".png", head + chunk(b"PLTE", bytes(rgb)) + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))
    return len(head) + 8


def part(pid, w, h, dx, dy, count, rgb, colours):
    """A doll part: its image, its frame table (frame k a little larger each) and,
    for parts drawn in colours, its colour table: a 16-byte header (count, entry size,
    0, offset of the palette in the PNG), then entries of a number and the PLTE data and CRC."""
    offset = indexed(str(pid), w, h, rgb)
    frames(str(pid + 300), [(w - 2 * (count - 1 - k), h - 2 * (count - 1 - k), 0, 0, dx, dy) for k in range(count)])
    if colours:
        table = struct.pack(">iiii", len(colours), 11, 0, offset)
        for i, c in enumerate(colours):
            table += struct.pack(">i", i + 1) + bytes(c) + struct.pack(">I", zlib.crc32(b"PLTE" + bytes(c)))
        write(str(pid + 600), table)


def frames(name, table):
    write(name, b"".join(struct.pack(">BBhhbb", *f) for f in table))


def write(name, data):
    with open(os.path.join(here, name), "wb") as f:
        f.write(data)


# splash, menu background, form backgrounds (101 lists and pages, 109 forms, 114 model list)
png("100", 176, 208, (236, 140, 200))
png("102", 176, 208, (250, 200, 230))
png("101", 176, 208, (240, 170, 215))
png("109", 176, 208, (230, 160, 205))
png("114", 176, 208, (245, 185, 220))
# menu pictures: one 101x46 picture a main menu entry, stacked
png("103", 101, 46 * 7, (120, 60, 140))
# form sprites: 0/7/9 dialog pictures, 1-2 arrows, 3-5 tabs, 6 mail mark, 8 spare
png("104", 100, 47, (150, 50, 120))
frames("404", [(34, 47, 0, 0, 0, 0), (8, 17, 34, 0, 0, 0), (8, 17, 42, 0, 0, 0),
               (24, 18, 50, 0, 0, 0), (24, 18, 50, 0, 0, 0), (24, 18, 50, 0, 0, 0),
               (16, 12, 74, 0, 0, 0), (34, 47, 0, 0, 0, 0), (8, 8, 90, 0, 0, 0), (34, 47, 0, 0, 0, 0)])
# icons, 12x12 and 21 a row
png("110", 252, 24, (200, 30, 90))
# main menu sprite: frame 0 the commercial picture, the others the menu decoration
png("6000", 70, 46, (90, 40, 110))
frames("6300", [(70, 46, 0, 0, 0, 0), (20, 10, 0, 0, -100, -70), (20, 10, 0, 0, 50, -70)])
# menu rays: 7 levels of 8 rays, each {start, length}
rays = b""
for level in range(7):
    for i in range(8):
        rays += struct.pack(">bb", 20 + (level * 7 + i * 5) % 40, 10 + (level * 3 + i * 11) % 50)
write("115", rays)
# the sound of a new mail: a short tone
w = wave.open(os.path.join(here, "7001"), "wb")
w.setnchannels(1); w.setsampwidth(1); w.setframerate(8000)
w.writeframes(bytes(int(128 + 60 * math.sin(i * 2 * math.pi * 880 / 8000)) for i in range(2000)))
w.close()
# doll parts, drawn at (35, 75) plus their frame offsets: body, hair, face, lower body, upper body, accessory
skins = [(255, 220, 190), (225, 170, 130), (150, 100, 70), (90, 60, 40)]
hairs = [(250, 220, 90), (120, 70, 30), (30, 20, 20), (200, 60, 40)]
cloth = [(60, 90, 200), (200, 40, 60), (40, 160, 80), (240, 240, 240)]
part(1100, 30, 128, -15, -72, 1, skins[0], skins)
part(1200, 34, 22, -17, -76, 4, hairs[0], hairs)
part(1300, 20, 14, -10, -64, 4, (200, 90, 110), [(230, 120, 130), (200, 100, 100), (140, 70, 60), (90, 50, 40)])
for i, c in enumerate([(50, 60, 140), (120, 80, 50), (20, 20, 20)]):
    part(3001 + i, 30, 56, -15, -4, 2, c, cloth)
for i, c in enumerate([(220, 90, 160), (250, 250, 250), (90, 160, 220)]):
    part(4001 + i, 34, 40, -17, -46, 2, c, cloth)
for i, c in enumerate([(250, 200, 40), (160, 40, 200)]):
    part(6001 + i, 12, 12, 8, -52, 2, c, cloth)
# a new player's clothes, records 2 (lower body), 3 (upper body), 4 (accessories):
# a count, then entries of id (short), frame, colour and wear
def clothes(name, entries):
    write(name, struct.pack(">H", len(entries)) + b"".join(struct.pack(">HBBB", *e) for e in entries))
clothes("2", [(3001, 0, 0, 40), (3002, 1, 2, 0)])
clothes("3", [(4001, 0, 0, 60), (4002, 1, 3, 10), (4003, 0, 1, 0)])
clothes("4", [(6001, 0, 0, 0)])
# a new player: money, fame, name, settings flag, doll (7 slots of short id, byte frame, byte colour)
write("1", struct.pack(">ii", 500, 0) + struct.pack(">H", 6) + b"Player" + b"\0"
      + struct.pack(">HbbHbbHbbHbbHbbHbbHbb", 1100, 0, 1, 1200, 1, 1, 1300, 1, 0, 3001, 0, 0, 4001, 0, 0, 1200, 0, 1, 0, 0, 0)
      + struct.pack(">H", 0))  # then the clothes sold to the second-hand shop: none
# the shops (resource 9): version, count, then each shop: id, name, text, group (the shop's screen type),
# perm, and its styles: a length, the doll slot, the colour count and parts of item id, frame and price
def shop(sid, name, text, group, styles):
    b = struct.pack(">BB", sid, len(name)) + name.encode() + struct.pack(">H", len(text)) + text.encode()
    b += struct.pack(">HBB", group, 0, len(styles))
    for slot, colours, parts in styles:
        body = struct.pack(">BB", slot, colours) + b"".join(struct.pack(">HBH", *p) for p in parts)
        b += struct.pack(">i", len(body)) + body
    return b
shops = [shop(1, "Clothes shop", "New clothes and accessories.", 17,
              [(4, 5, [(4001, 0, 80), (4001, 1, 90), (4002, 0, 120), (4002, 1, 130), (4003, 0, 150)]),
               (3, 5, [(3001, 0, 70), (3001, 1, 75), (3002, 0, 110), (3003, 0, 160)]),
               (6, 5, [(6001, 0, 40), (6001, 1, 45), (6002, 0, 200)])]),
         shop(2, "Hairdresser", "New hairstyles and hair colours.", 19,
              [(1, 5, [(1200, 1, 30), (1200, 2, 60), (1200, 3, 90)])]),
         shop(3, "Second-hand shop", "Clothes others have worn, cheaper.", 44, []),
         shop(4, "Sell clothes", "Sell the clothes you do not wear.", 43, []),
         shop(5, "Magazines", "Daily fashion magazines.", 23, [])]
write("9", struct.pack(">iB", 1, len(shops)) + b"".join(shops))
# the magazines (resource 12): count, then each: name, price, teaser (short lines), text
def utf(t):
    return struct.pack(">H", len(t.encode())) + t.encode()
mags = [("Style Daily", 15, "This season:\npastel tops\nand dark\nskirts.",
         "Pastel tops are back. Wear them with a dark skirt and one bright accessory, and the judges will notice you."),
        ("Model Weekly", 25, "How to win\nphoto shoots:\nthe secret\nof colours.",
         "Judges like outfits whose colours go together. Try a top and skirt of the same colour, then change the accessory.")]
write("12", struct.pack(">B", len(mags)) + b"".join(utf(n) + struct.pack(">H", p) + utf(t) + utf(x) for n, p, t, x in mags))
