#!/usr/bin/env bash
# Debian's aapt (v1) makes R for com.welrinix.camera and for each AAR package from src/main/res
# and the AARs' res/, and packs the resources that Robolectric reads (target/resources.ap_).
set -eu
root=$1 target=$2
aars=$root/build/deps/target/aar
args=() pkgs=()
for d in "$aars"/*/; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -d "$d/res" ] && args+=(-S "$d/res") && pkgs+=("$pkg")
done
mkdir -p "$target/generated-sources/r"
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
aapt package -f -m --auto-add-overlay \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${args[@]}" "${assets[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
