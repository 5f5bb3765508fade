#!/usr/bin/env python3
"""Packages src/main/AndroidManifest.xml, src/main/res and src/main/assets into the resources APK
that Robolectric reads, with aapt. The committed R.java stays the R class: every resource that res/
defines is pinned to the id R.java gives it, through a public.xml generated into a copy of res/.
Usage: package-resources.py BUILD_DIR FRAMEWORK_RES_APK"""
import os, re, shutil, subprocess, sys
import xml.etree.ElementTree as ET

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
R_JAVA = os.path.join(ROOT, 'src/main/java/com/ralrito/android/R.java')
RES = os.path.join(ROOT, 'src/main/res')
ASSETS = os.path.join(ROOT, 'src/main/assets')
MANIFEST = os.path.join(ROOT, 'src/main/AndroidManifest.xml')
VALUE_TAGS = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style', 'integer': 'integer',
              'bool': 'bool', 'attr': 'attr', 'plurals': 'plurals', 'array': 'array', 'string-array': 'array',
              'integer-array': 'array', 'drawable': 'drawable'}


def r_ids():
    ids, kind = {}, None
    for line in open(R_JAVA, encoding='utf-8'):
        m = re.search(r'class (\w+)', line)
        if m and m.group(1) != 'R':
            kind = m.group(1)
        m = re.search(r'int (\w+)\s*=\s*(\d+);', line)
        if m and kind:
            ids[(kind, m.group(1))] = int(m.group(2))
    return ids


def defined(res):
    found = set()
    for folder in sorted(os.listdir(res)):
        kind = folder.split('-')[0]
        for name in sorted(os.listdir(os.path.join(res, folder))):
            path = os.path.join(res, folder, name)
            if kind != 'values':
                found.add((kind, name.split('.')[0]))
            if not name.endswith('.xml'):
                continue
            text = open(path, encoding='utf-8').read()
            found.update(('id', i) for i in re.findall(r'@\+id/(\w+)', text))
            if kind != 'values':
                continue
            for el in ET.fromstring(text).iter():
                tag = 'attr' if el.tag == 'attr' else el.tag
                kind_of = el.get('type') if el.tag == 'item' else VALUE_TAGS.get(tag)
                if kind_of and el.get('name'):
                    found.add((kind_of, el.get('name').replace('.', '_')))
    return found


def main(build_dir, framework_res):
    out_res = os.path.join(build_dir, 'res')
    shutil.rmtree(out_res, ignore_errors=True)
    shutil.copytree(RES, out_res)
    ids = r_ids()
    lines = []
    for kind, name in sorted(defined(out_res)):
        if (kind, name) in ids:
            if kind == 'id':
                lines.append('  <item type="id" name="%s"/>' % name)
            lines.append('  <public type="%s" name="%s" id="0x%08x"/>' % (kind, name, ids[(kind, name)]))
        else:
            print('package-resources: %s/%s is not in R.java' % (kind, name))
    os.makedirs(os.path.join(out_res, 'values'), exist_ok=True)
    with open(os.path.join(out_res, 'values', 'public.xml'), 'w', encoding='utf-8') as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n%s\n</resources>\n' % '\n'.join(lines))
    cmd = ['aapt', 'package', '-f', '-M', MANIFEST, '-S', out_res, '-I', framework_res,
           '-F', os.path.join(build_dir, 'resources.ap_')]
    if os.path.isdir(ASSETS):
        cmd += ['-A', ASSETS]
    subprocess.run(cmd, check=True)


if __name__ == '__main__':
    main(sys.argv[1], sys.argv[2])
