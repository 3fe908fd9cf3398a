#!/bin/sh
# $1 = project dir, $2 = target dir, $3 = folder holding the unpacked AARs (each with res/ and AndroidManifest.xml)
# Runs Debian's aapt: R.java for the app and for every AAR package, plus one resources apk for Robolectric.
set -e
P="$1"; T="$2"; A="$3"
RES="-S $P/src/main/res"; PKGS=""
for d in "$A"/*/; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  [ -d "$d/res" ] && RES="$RES -S ${d}res"
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && PKGS="$PKGS:$pkg"
done
mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  --extra-packages "${PKGS#:}" \
  -J "$T/generated-sources/r" -M "$P/src/main/AndroidManifest.xml" $RES \
  -I /usr/share/android-framework-res/framework-res.apk -F "$T/resources.ap_"
# the project keeps its own Manifest.java (the MIPUSH_RECEIVE permission name)
rm -f "$T/generated-sources/r/asia/digitalcreative/vice/Manifest.java"
