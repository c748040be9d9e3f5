#!/usr/bin/env python3
"""Build step run by Maven at generate-sources (exec-maven-plugin).

Unpacks each AAR that copy-dependencies put in target/aar: its classes.jar and libs/*.jar go into
target/classes, its res/ is handed to aapt and its assets are merged with the app's. Debian's aapt
then makes R for the app's package and, as extra packages, each AAR's package,
and the resource table (.ap_) that Robolectric reads through test_config.properties.
"""
import os, re, shutil, subprocess, sys, zipfile

root = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else ".")
target = os.path.join(root, "target")
aar_dir = os.path.join(target, "aar")
unpacked = os.path.join(target, "aar-unpacked")
classes = os.path.join(target, "classes")
assets = os.path.join(target, "merged-assets")
manifest = os.path.join(root, "src", "main", "AndroidManifest.xml")
framework = "/usr/share/android-framework-res/framework-res.apk"

for d in (unpacked, assets):
    shutil.rmtree(d, ignore_errors=True)
os.makedirs(classes, exist_ok=True)
if os.path.isdir(os.path.join(root, "src", "main", "assets")):
    shutil.copytree(os.path.join(root, "src", "main", "assets"), assets)
else:
    os.makedirs(assets)

res_dirs, packages = [], []
for name in sorted(os.listdir(aar_dir) if os.path.isdir(aar_dir) else []):
    if not name.endswith(".aar"):
        continue
    out = os.path.join(unpacked, name[:-4])
    with zipfile.ZipFile(os.path.join(aar_dir, name)) as z:
        z.extractall(out)
    jars = [os.path.join(out, "classes.jar")]
    libs = os.path.join(out, "libs")
    if os.path.isdir(libs):
        jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith(".jar")]
    for jar in jars:
        if os.path.isfile(jar):
            with zipfile.ZipFile(jar) as z:
                z.extractall(classes)
    res = os.path.join(out, "res")
    if os.path.isdir(res) and os.listdir(res):
        res_dirs.append(res)
    if os.path.isdir(os.path.join(out, "assets")):
        shutil.copytree(os.path.join(out, "assets"), assets, dirs_exist_ok=True)
    with open(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8") as f:
        package = re.search(r'package="([^"]+)"', f.read()).group(1)
    if package not in packages:
        packages.append(package)
stale = os.path.join(classes, "META-INF", "MANIFEST.MF")
if os.path.exists(stale):
    os.remove(stale)

r_out = os.path.join(target, "generated-sources", "r")
os.makedirs(r_out, exist_ok=True)
apk = os.path.join(target, "resources.ap_")
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", manifest,
       "-S", os.path.join(root, "src", "main", "res")]
for res in res_dirs:
    cmd += ["-S", res]
cmd += ["-A", assets, "-I", framework, "--extra-packages", ":".join(packages),
        "-J", r_out, "-F", apk]
done = subprocess.run(cmd, capture_output=True, text=True)
if done.returncode != 0:
    sys.exit(done.stdout + done.stderr)

config = os.path.join(target, "test-classes", "com", "android", "tools")
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, "test_config.properties"), "w") as f:
    f.write("android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_merged_assets=%s\n"
            "android_custom_package=com.ohbike.dorvetec\n" % (apk, manifest, assets))
