#!/usr/bin/env bash
# Unpacks the aars that Maven copied into <build dir>/aars, puts their classes on the class path
# (<build dir>/classes) and runs Debian's aapt once: R for the app and for each library package
# that reads its own R, and the resource apk (app.ap_) that Robolectric loads.
set -euo pipefail
BUILD=${1:-target}
ROOT=$(cd "$(dirname "$0")/.." && pwd)
EXPLODED="$BUILD/aars-exploded"
CLASSES="$BUILD/classes"
RSRC="$BUILD/generated-sources/r"
mkdir -p "$EXPLODED" "$CLASSES" "$RSRC"
res_args=()
packages=()
for aar in "$BUILD"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$EXPLODED/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$CLASSES" -x 'META-INF/MANIFEST.MF'
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$CLASSES" -x 'META-INF/MANIFEST.MF'; done
    # aapt v1 does not know <id name="x"/> in values
    if [ -d "$dir/res" ]; then
      find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]+)" */>#<item type="id" name="\1"/>#g' {} +
    fi
  fi
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$ROOT/src/main/AndroidManifest.xml" -S "$ROOT/src/main/res" "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$RSRC" ${extra:+--extra-packages "$extra"} -F "$BUILD/app.ap_"
