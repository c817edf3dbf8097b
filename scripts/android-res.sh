#!/bin/bash
# Unpacks the AAR dependencies, adapts their aapt2-era resources for Debian's aapt 1, and makes
# R.java for the app and every library package plus the compiled resources Robolectric reads.
# Usage: android-res.sh <target dir> <framework-res.apk>
set -euo pipefail
T="$1"; FW="$2"; BASE="$(cd "$(dirname "$0")/.." && pwd)"
mkdir -p "$T/aar" "$T/aar-classes" "$T/generated-sources/r"
RES_ARGS=(); PKGS=()
for a in "$T"/aars/*.aar; do
  n="$(basename "$a" .aar)"; d="$T/aar/$n"
  if [ ! -f "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$a" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$T/aar-classes"
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$T/aar-classes"; done
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*' -name '*.xml' -exec perl -0pi -e \
        's/<id name=/<item type="id" name=/g; s/(<attr\b[^>]*?)\s+format="[^"]*"([^>]*name="android:)/$1$2/g; s/(<attr\b[^>]*name="android:[^"]*")\s+format="[^"]*"/$1/g' {} +
      find "$d/res" -name '*.xml' ! -path '*/values*' -exec perl -pi -e 's/="\@id\//="\@+id\//g' {} +
    fi
    touch "$d/.done"
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES_ARGS+=(-S "$d/res")
    PKGS+=("$(perl -ne 'print $1 if /package="([^"]+)"/' "$d/AndroidManifest.xml")")
  fi
done
EXTRA="$(IFS=:; echo "${PKGS[*]}")"
aapt package -f -m --auto-add-overlay -M "$BASE/src/main/AndroidManifest.xml" -S "$BASE/src/main/res" \
  "${RES_ARGS[@]}" -I "$FW" -J "$T/generated-sources/r" --extra-packages "$EXTRA" -F "$T/resources.ap_"
