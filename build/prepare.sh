#!/bin/bash
# Puts the classes of the AAR libraries on the class paths and runs aapt, which
# makes R (the app's and that of each AAR with resources) and the resource apk
# Robolectric loads, with the app's assets and those Maven took from WebJars.
# Called by Maven in generate-sources: prepare.sh <target> <framework-res.apk>
set -e
target=$1
framework=$2
base=$(dirname "$0")/..
rm -rf "$target/aar/unpacked" "$target/generated-sources/r"
mkdir -p "$target/aar/unpacked" "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/aapt"
res=()
packages=()
# The test-scope copy holds every AAR; those also in the main copy go to the main classes.
for aar in "$target"/aar/test/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar/unpacked/$name"
  unzip -q -o "$aar" -d "$dir"
  out="$target/test-classes"
  if [ -f "$target/aar/main/$name.aar" ]; then
    out="$target/classes"
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      res+=(-S "$dir/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
  done
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res[@]}" -I "$framework" \
  -J "$target/generated-sources/r" -F "$target/aapt/resources.ap_" -A "$base/src/main/assets" \
  -A "$target/webjar-assets" \
  ${extra:+--extra-packages "$extra"}
