#!/usr/bin/env bash
# The Android resource step of the Maven build (generate-sources): unpacks the AARs that
# maven-dependency-plugin copied to target/aar/{main,test}, puts their classes on the class path
# (target/classes, target/test-classes), and runs Debian's aapt over the app's and the AARs'
# resources to make R.java (target/generated-sources/aapt) and target/aapt/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

unpack() { # $1 = main|test, $2 = class output folder
  mkdir -p "$2"
  for aar in "$T/aar/$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir="${aar%.aar}"
    [ -d "$dir" ] && [ "$dir" -nt "$aar" ] && continue
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d "$2"; fi
    for jar in "$dir"/libs/*.jar; do if [ -e "$jar" ]; then unzip -q -o "$jar" -d "$2"; fi; done
    if [ -d "$dir/res" ]; then
      # aapt 1 rejects three things that aapt 2 wrote into these resources.
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*"[[:space:]]+(name="android:[^"]*")#<attr \1#g' {} +
      if [ -f "$dir/R.txt" ]; then
        declared=$(grep -rhoE '<item (type="id" name="[^"]*"|name="[^"]*" type="id")' "$dir/res" |
          sed -E 's/.*name="([^"]*)".*/\1/' | sort -u || true)
        { echo '<?xml version="1.0" encoding="utf-8"?><resources>'
          awk '$1=="int" && $2=="id" {print $3}' "$dir/R.txt" | sort -u | comm -23 - <(echo "$declared") |
            sed 's#.*#<item type="id" name="&"/>#'
          echo '</resources>'; } > "$dir/aar-ids.xml"
        mkdir -p "$dir/res/values" && mv "$dir/aar-ids.xml" "$dir/res/values/aar-ids.xml"
      fi
    fi
    touch "$dir"
  done
}
unpack main "$T/classes"
unpack test "$T/test-classes"

AP="$T/aapt/resources.ap_"
if [ -f "$AP" ] && [ -z "$(find src/main/res src/main/assets src/main/AndroidManifest.xml "$T/aar/main" -newer "$AP" 2>/dev/null | head -1)" ]; then
  exit 0
fi
args=() packages=(test.liruimin.utils)
for dir in "$T"/aar/main/*/; do
  if [ -d "$dir/res" ]; then args+=(-S "$dir/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  # androidx.cardview.R is checked in with its own fixed ids: aapt makes no second one.
  if [ -n "$pkg" ] && [ "$pkg" != androidx.cardview ]; then packages+=("$pkg"); fi
done
rm -rf "$T/generated-sources/aapt" && mkdir -p "$T/generated-sources/aapt" "$T/aapt"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  -S src/main/res "${args[@]}" --extra-packages "$extra" -J "$T/generated-sources/aapt" -F "$AP"
# aapt 1 refuses asset names outside ASCII (the Excel template's is Chinese): the assets go into the
# package as plain zip entries.
if [ -d src/main/assets ]; then
  python3 -c 'import os, sys, zipfile
with zipfile.ZipFile(sys.argv[1], "a") as z:
    for root, _, files in os.walk("src/main/assets"):
        for f in files:
            path = os.path.join(root, f)
            z.write(path, "assets/" + os.path.relpath(path, "src/main/assets"))' "$AP"
fi
