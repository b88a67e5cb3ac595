#!/usr/bin/env bash
# Unpacks the support-library AARs into the class output and makes R and the resource package
# with Debian's aapt. Run by Maven at generate-sources with the build directory as $1.
set -euo pipefail
target="$1"
cd "$(dirname "$0")/.."
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/aar-unpacked"
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  out="$target/aar-unpacked/$name"
  if [ ! -f "$out/classes.jar" ]; then
    mkdir -p "$out" && (cd "$out" && jar xf "$aar")
  fi
  (cd "$target/classes" && jar xf "$out/classes.jar")
done
rm -rf "$target/classes/META-INF"
aapt package -f -m --auto-add-overlay --extra-packages android.support.v7.appcompat \
  -M src/main/AndroidManifest.xml -S src/main/res -S "$target/aar-unpacked/appcompat-v7/res" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
