#!/usr/bin/env bash
# Unpacks each AAR that copy-dependencies left in DIR/aar-files: its classes (and libs/*.jar, with
# their Kotlin module files) go to CLASSES (default DIR/classes), its res/ stays under DIR/aar/NAME for aapt.
set -eu
target=$1
classes=${2:-$1/classes}
mkdir -p "$target/aar" "$classes"
cd "$target"
[ -d aar-files ] || exit 0
for f in aar-files/*.aar; do
  name=$(basename "$f" .aar)
  mkdir -p "aar/$name"
  unzip -q -o "$f" -d "aar/$name"
  for jar in "aar/$name"/classes.jar "aar/$name"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$classes"
    # Kotlin finds a library's top-level functions (lifecycleScope ...) through its .kotlin_module
    [ -f "$jar" ] && { unzip -q -o "$jar" 'META-INF/*.kotlin_module' -d "$classes" 2>/dev/null || true; }
  done
  # aapt v1 cannot read <id name="x"/> in values files
  if [ -d "aar/$name/res" ]; then
    find "aar/$name/res" -path '*/values*' -name '*.xml' \
      -exec sed -i -E 's|<id name="([^"]*)"\s*/>|<item type="id" name="\1"/>|g' {} +
  fi
done
