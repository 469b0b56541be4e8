#!/usr/bin/env bash
# Starts the chat server (Debian's prosody) with prosody.cfg.lua, with the accounts the app logs in
# with: "u" + userID of each user in stubs/ule-server/data/users.tsv, its password as the stub ULE
# server's getQQInfo.do hands it out (the hex of Java's String.hashCode of the name), and the
# customer-service accounts of product_info.tsv (password "cs" + their name). "stop" stops it.
set -eu
cd "$(dirname "$0")"
CFG="$PWD/prosody.cfg.lua"
DIR=/tmp/ule-prosody
PID=$(cat $DIR/prosody.pid 2>/dev/null || true)
if [ -n "$PID" ] && kill "$PID" 2>/dev/null; then
	while kill -0 "$PID" 2>/dev/null; do sleep 0.2; done
fi
[ "${1:-}" = stop ] && exit 0
mkdir -p $DIR
python3 - ../ule-server/data <<'PY' | while read -r user pwd; do prosodyctl --config "$CFG" register "$user" localhost "$pwd" </dev/null; done
import sys, os
def rows(name):
    head = None
    for line in open(os.path.join(sys.argv[1], name), encoding="utf-8"):
        line = line.rstrip("\n")
        if not line or line.startswith("#"):
            continue
        cells = line.split("\t")
        if head is None:
            head = cells
        else:
            yield dict(zip(head, cells))
def java_hash(s):
    h = 0
    for c in s:
        h = (31 * h + ord(c)) & 0xFFFFFFFF
    return format(h, "x")
for u in rows("users.tsv"):
    name = "u" + u["userID"]
    print(name, java_hash(name))
for jid in sorted({p["jid"] for p in rows("product_info.tsv") if p.get("jid")}):
    name = jid.split("@")[0]
    print(name, "cs" + name)
PY
prosody --config "$CFG" -D
for i in $(seq 50); do
	(exec 3<>/dev/tcp/127.0.0.1/15222) 2>/dev/null && exit 0
	sleep 0.2
done
echo "prosody did not start; see $DIR/prosody.log" >&2
exit 1
