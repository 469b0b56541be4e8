#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: pins every resource that res/ defines to its id in R.java,
so that aapt's table and the R class the code compiles against agree. Run it after adding a resource."""
import glob, os, re, sys
top = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
res = os.path.join(top, "src/main/res")
r = open(os.path.join(top, "src/main/java/com/norvavel/ule/lifepay/R.java"), encoding="utf-8").read()
ids = {}
for m in re.finditer(r"public static final class (\w+) \{(.*?)\n\t\}", r, re.S):
    for n, v in re.findall(r"int\s+(\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)", m.group(2)):
        ids[(m.group(1), n)] = int(v, 0)
found = set()
for d in glob.glob(os.path.join(res, "*")):
    kind = os.path.basename(d).split("-")[0]
    for f in glob.glob(os.path.join(d, "*")):
        if kind != "values":
            found.add((kind, os.path.basename(f).split(".")[0]))
        elif not f.endswith("public.xml"):
            x = open(f, encoding="utf-8").read()
            for tag, attrs in re.findall(r"<(string-array|integer-array|array|plurals|string|integer|color|dimen|style|bool|declare-styleable|item)\b([^>]*)>", x):
                name = re.search(r'name="([^"]+)"', attrs)
                if tag == "declare-styleable" or not name:
                    continue
                kind2 = re.search(r'type="(\w+)"', attrs).group(1) if tag == "item" else tag
                kind2 = {"string-array": "array", "integer-array": "array"}.get(kind2, kind2)
                found.add((kind2, name.group(1).replace(".", "_")))
missing = sorted(k for k in found if k not in ids)
if missing:
    sys.exit("not in R.java: %s" % missing)
with open(os.path.join(res, "values/public.xml"), "w", encoding="utf-8") as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Written by .ci/public.py from R.java -->\n<resources>\n')
    for kind, name in sorted(found, key=lambda k: ids[k]):
        out.write('\t<public type="%s" name="%s" id="0x%08x"/>\n' % (kind, name, ids[(kind, name)]))
    out.write("</resources>\n")
