#!/bin/bash
# Run by Maven (exec-maven-plugin, generate-sources) after
# dependency:copy-dependencies has copied every AAR dependency to target/aar/.
# 1. Unzip each AAR; its classes.jar (and libs/*.jar) go into target/classes,
#    which is on both the compile and the test class path.
# 2. aapt: app res first (it wins), then each AAR's res as overlays ->
#    R.java for the app and for each library package that has resources
#    (all with the same ids), and target/app.ap_ (resources.arsc, binary
#    manifest, compiled res, assets/) for Robolectric.
set -euo pipefail
cd "$(dirname "$0")"
unz() { # ARCHIVE DIR; the JDK's jar tool if there is no unzip
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"
  else mkdir -p "$2" && (cd "$2" && jar xf "$OLDPWD/$1"); fi
}
res=(-S src/main/res) pkgs=()
for a in target/aar/*.aar; do
  d=${a%.aar}/
  rm -rf "$d" && unz "$a" "$d"
  for j in "$d"classes.jar "$d"libs/*.jar; do
    if [ -f "$j" ]; then unz "$j" target/classes; fi
  done
  if [ -n "$(ls -A "$d"res 2>/dev/null)" ]; then
    res+=(-S "$d"res)
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"AndroidManifest.xml)")
  fi
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
  -J target/generated-sources/r -F target/app.ap_
