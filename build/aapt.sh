#!/usr/bin/env bash
# Unpacks every AAR (target/aars/*.aar) and links the app's resources with theirs by Debian's aapt, writes the R classes of the app
# and of each library package, and puts each AAR's classes.jar into target/classes (Maven puts no AAR on a class path).
# Usage: build/aapt.sh <target dir> <R source dir>
set -euo pipefail
target=$1
gen=$2
mkdir -p "$target/classes" "$gen"
args=()
packages=()
for file in "$target"/aars/*.aar; do
  aar=${file%.aar}
  [ -d "$aar" ] && [ "$aar" -nt "$file" ] || { rm -rf "$aar"; unzip -qo "$file" -d "$aar"; }
  [ -f "$aar/classes.jar" ] && (cd "$target/classes" && unzip -qo "$aar/classes.jar" -x 'META-INF/*')
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    # API 31's android:lStar can't be resolved against the API 29 framework that aapt links with.
    find "$aar/res" -name '*.xml' -path '*values*' -exec sed -i '/android:lStar/d' {} +
    args+=(-S "$aar/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
  fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
res=()
[ -d src/main/res ] && res=(-S src/main/res)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" "${args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
  -J "$gen" -F "$target/resources.ap_"
