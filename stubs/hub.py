#!/usr/bin/env python3
"""STAND-IN for a receiver hub (RF or high-speed IR), a device these machines lack.

python3 stubs/hub.py LINK REPLY

Makes a pseudo-terminal in raw mode and links its device at LINK, the serial port the library is
given. Answers the identification probe (W between carriage returns) with REPLY and a carriage
return, once for probes that arrive within half a second of each other. Prints every command the
library writes, escaped, one a line. Writes each line of its standard input to the port: plain
text with a carriage return appended, or `hex:` and hex digits as those raw bytes. Ends, removing
LINK, when its standard input closes.
"""
import os
import select
import sys
import time
import tty


def main():
    link, reply = sys.argv[1], sys.argv[2]
    master, slave = os.openpty()
    tty.setraw(slave)
    if os.path.lexists(link):
        os.remove(link)
    os.symlink(os.ttyname(slave), link)
    print("hub at " + link, flush=True)
    pending = typed = b""
    last_probe = 0.0
    stdin = sys.stdin.fileno()
    try:
        while True:
            ready, _, _ = select.select([master, stdin], [], [])
            if master in ready:
                pending += os.read(master, 4096)
                *commands, pending = pending.split(b"\r")
                for command in commands:
                    if not command:
                        continue
                    print(command.decode("latin-1").encode("unicode_escape").decode(), flush=True)
                    if command == b"W":
                        now = time.monotonic()
                        if now - last_probe > 0.5 and reply:
                            os.write(master, reply.encode() + b"\r")
                        last_probe = now
            if stdin in ready:
                data = os.read(stdin, 4096)
                if not data:
                    break
                *lines, typed = (typed + data).split(b"\n")
                for line in lines:
                    line = line.rstrip(b"\r")
                    if line.startswith(b"hex:"):
                        os.write(master, bytes.fromhex(line[4:].decode()))
                    else:
                        os.write(master, line + b"\r")
    finally:
        os.remove(link)
        os.close(master)
        os.close(slave)


if __name__ == "__main__":
    main()
