#!/usr/bin/env python3
"""Writes res/values/public.xml and res/values/ids.xml before aapt runs, so that the
resource table gives each resource that res/ defines the id that the committed R.java holds."""
import os, re, glob

base = os.path.dirname(os.path.abspath(__file__))
rjava = open(os.path.join(base, "src/main/java/jp/co/torrevia/android/appcroozblogeditor/R.java"), encoding="utf-8").read()
ids = {}
for cls, body in re.findall(r"public static final class (\w+) \{(.*?)\n    \}", rjava, re.S):
    for name, value in re.findall(r"int (\w+)=(0x[0-9a-f]+);", body):
        ids[(cls, name)] = value

res = os.path.join(base, "res")
defined, view_ids = set(), set()
for path in glob.glob(os.path.join(res, "*", "*")):
    folder, name = os.path.basename(os.path.dirname(path)).split("-")[0], os.path.basename(path)
    if folder == "values":
        if name in ("public.xml", "ids.xml"):
            continue
        text = open(path, encoding="utf-8").read()
        for tag, rname in re.findall(r"<(string-array|integer-array|array|string|dimen|color|style|plurals)\s+name=\"([\w.]+)\"", text):
            defined.add(("array" if tag.endswith("array") else tag, rname.replace(".", "_")))
    else:
        defined.add((folder, name.split(".")[0]))
        if folder == "layout":
            view_ids.update(re.findall(r"\"@\+?id/(\w+)\"", open(path, encoding="utf-8").read()))
defined.update(("id", v) for v in view_ids)

with open(os.path.join(res, "values", "ids.xml"), "w", encoding="utf-8") as out:
    out.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n")
    for v in sorted(view_ids):
        out.write("    <item type=\"id\" name=\"%s\"/>\n" % v)
    out.write("</resources>\n")
with open(os.path.join(res, "values", "public.xml"), "w", encoding="utf-8") as out:
    out.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n")
    for rtype, name in sorted(defined):
        if (rtype, name) in ids:
            out.write("    <public type=\"%s\" name=\"%s\" id=\"%s\"/>\n" % (rtype, name, ids[(rtype, name)]))
    out.write("</resources>\n")
