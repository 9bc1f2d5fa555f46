#!/usr/bin/env python3
"""Build helper for the Maven build (no Android SDK here; Debian's aapt does the resources).

  aar.py unpack STUBS_TARGET
      Unpacks the libraries that copy-dependencies put in STUBS_TARGET/libs: the classes of every
      jar, and of every AAR's classes.jar and libs/*.jar, are merged into STUBS_TARGET/classes
      (META-INF/*.kotlin_module kept, for Kotlin's top-level functions); each AAR's res/ and
      manifest go to STUBS_TARGET/aar/<name>/. Test-only AARs (test-libs) go to test-classes-libs.
  aar.py res APP_DIR STUBS_TARGET
      Rewrites the AARs' res/ into a form that aapt 10 reads (APP_DIR/target/aar-res), runs aapt
      over the app's manifest and res/ with them, writing APP_DIR/target/resources.ap_ and R.java
      for the app and every library package, then puts android:lStar back into the R classes.
"""
import io, os, re, shutil, subprocess, sys, zipfile

FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
LSTAR = '0x01010647'  # android:lStar (API 31), absent from the API 29 framework-res aapt reads


def merge_jar(data_or_path, out):
    with zipfile.ZipFile(data_or_path) as z:
        for e in z.infolist():
            n = e.filename
            if e.is_dir() or n.endswith('module-info.class') or n.startswith('META-INF/versions/'):
                continue
            if n.startswith('META-INF/') and not n.endswith('.kotlin_module'):
                continue
            z.extract(e, out)


def unpack(target):
    classes = os.path.join(target, 'classes')
    for src, dest in (('libs', classes), ('test-libs', os.path.join(target, 'test-classes-libs'))):
        folder = os.path.join(target, src)
        if not os.path.isdir(folder):
            continue
        for f in sorted(os.listdir(folder)):
            path = os.path.join(folder, f)
            if f.endswith('.jar'):
                merge_jar(path, dest)
                continue
            name = f[:-4]
            with zipfile.ZipFile(path) as z:
                for e in z.infolist():
                    n = e.filename
                    if n == 'classes.jar' or (n.startswith('libs/') and n.endswith('.jar')):
                        merge_jar(io.BytesIO(z.read(e)), dest)
                    elif (n.startswith('res/') or n == 'AndroidManifest.xml') and src == 'libs':
                        z.extract(e, os.path.join(target, 'aar', name))


# ---- resources -------------------------------------------------------------------------------

def v_qualifier(folder):
    m = re.search(r'-v(\d+)$', folder)
    return int(m.group(1)) if m else 0


def fix_values(text, macros):
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<macro name="[^"]+">[^<]*</macro>', '', text)
    text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item type="dimen" name="\1">\2</item>', text)
    text = re.sub(r'\s*<attr name="android:lStar"\s*/>', '', text)

    def styleable(m):
        seen, out = set(), []
        for line in m.group(0).split('\n'):
            a = re.search(r'<attr\b[^>]*?name="([^"]+)"[^>]*/>', line)
            if a:
                if a.group(1) in seen:
                    continue
                seen.add(a.group(1))
                if a.group(1).startswith('android:'):
                    line = re.sub(r'\s+format="[^"]*"', '', line)
            out.append(line)
        return '\n'.join(out)
    text = re.sub(r'<declare-styleable[^>]*>.*?</declare-styleable>', styleable, text, flags=re.S)
    return inline_macros(text, macros)


def inline_macros(text, macros):
    for _ in range(5):
        new = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros.get(m.group(1), m.group(0)), text)
        if new == text:
            break
        text = new
    return text


def res(app_dir, stubs_target):
    aar_root = os.path.join(stubs_target, 'aar')
    out_root = os.path.join(app_dir, 'target', 'aar-res')
    shutil.rmtree(out_root, ignore_errors=True)
    res_dirs, packages = [], []
    for name in sorted(os.listdir(aar_root)):
        manifest = open(os.path.join(aar_root, name, 'AndroidManifest.xml'), encoding='utf-8').read()
        package = re.search(r'package="([^"]+)"', manifest).group(1)
        packages.append(package)
        src = os.path.join(aar_root, name, 'res')
        # support-compat's attrs clash with core's: its R is still generated from the merged symbols
        if not os.path.isdir(src) or name == 'com.android.support.support-compat':
            continue
        macros = {}
        for folder in os.listdir(src):
            for f in os.listdir(os.path.join(src, folder)) if folder.startswith('values') else ():
                t = open(os.path.join(src, folder, f), encoding='utf-8').read()
                macros.update(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', t))
        dest = os.path.join(out_root, name)
        for folder in os.listdir(src):
            if v_qualifier(folder) >= 30:
                continue
            os.makedirs(os.path.join(dest, folder), exist_ok=True)
            for f in os.listdir(os.path.join(src, folder)):
                p = os.path.join(src, folder, f)
                if not f.endswith('.xml'):
                    shutil.copy(p, os.path.join(dest, folder, f))
                    continue
                t = open(p, encoding='utf-8').read()
                if folder.startswith('values'):
                    t = fix_values(t, macros)
                else:
                    t = inline_macros(t, macros)
                    if folder.startswith('layout'):
                        t = t.replace('"@id/', '"@+id/')
                open(os.path.join(dest, folder, f), 'w', encoding='utf-8').write(t)
        if os.path.isdir(dest):
            res_dirs.append(dest)
    gen = os.path.join(app_dir, 'target', 'generated-sources', 'r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    main = os.path.join(app_dir, '..', 'src', 'main')
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-J', gen,
           '-M', os.path.join(main, 'AndroidManifest.xml'), '-S', os.path.join(main, 'res')]
    for d in res_dirs:
        cmd += ['-S', d]
    assets = os.path.join(main, 'assets')
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    cmd += ['-I', FRAMEWORK, '-F', os.path.join(app_dir, 'target', 'resources.ap_'),
            '--extra-packages', ':'.join(sorted(set(packages + ['dradatra.library'])))]
    subprocess.run(cmd, check=True)
    # android:lStar was taken out of core's ColorStateListItem for aapt; the libraries read it back
    for dirpath, _, files in os.walk(gen):
        for f in files:
            p = os.path.join(dirpath, f)
            t = open(p, encoding='utf-8').read()
            m = re.search(r'public static final int\[\] ColorStateListItem = \{\s*([^}]*)\}', t)
            if not m or 'ColorStateListItem_android_lStar' in t:
                continue
            ids = [i.strip() for i in m.group(1).split(',') if i.strip()]
            ids.insert(2, LSTAR)
            t = t.replace(m.group(0), 'public static final int[] ColorStateListItem = {\n            ' +
                          ', '.join(ids) + '\n        }')

            def shift(mm):
                i = int(mm.group(2))
                return f'{mm.group(1)}{i + 1 if i >= 2 else i};'
            t = re.sub(r'(public static (?:final )?int ColorStateListItem_\w+ = )(\d+);', shift, t)
            t = t.replace('public static final int ColorStateListItem_android_alpha',
                          'public static final int ColorStateListItem_android_lStar = 2;\n'
                          '        public static final int ColorStateListItem_android_alpha', 1)
            open(p, 'w', encoding='utf-8').write(t)


if __name__ == '__main__':
    if sys.argv[1] == 'unpack':
        unpack(sys.argv[2])
    else:
        res(sys.argv[2], sys.argv[3])
