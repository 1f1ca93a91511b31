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


if __name__ == "__main__":
    os.makedirs(OUT, exist_ok=True)
    menus()
