#!/usr/bin/env bash
# Compiles the app's resources with the AAR libraries' resources through Debian's aapt (v1):
# writes R.java for the app and every library package, target/resources.ap_ for Robolectric,
# and unpacks each AAR's classes into target/classes (Maven puts no AAR on a class path).
# Usage: aapt-resources.sh <basedir> <build dir> <app package> <framework-res.apk> <extra packages>
set -euo pipefail
base=$1 out=$2 pkg=$3 framework=$4 extra=$5
aars=$out/aars
rm -rf "$aars" "$out/merged-assets" "$out/generated-sources/r"
mkdir -p "$aars" "$out/classes" "$out/merged-assets" "$out/generated-sources/r"
resdirs=() pkgs=$extra
for aar in "$out"/aar-files/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir=$aars/$name
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip -q -o "$jar" -x 'META-INF/*' -d "$out/classes" 2>/dev/null || true
    unzip -q -o "$jar" 'META-INF/*.kotlin_module' -d "$out/classes" 2>/dev/null || true  # Kotlin top-level names
  done
  [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$out/merged-assets/"
  case $name in com.android.support.*) continue;; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt v1 knows neither the AAPT2 shorthand <id name=".."/>, nor attributes newer than its framework (API 29),
    # nor a format on a framework attribute, nor a layout's forward @id reference
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
      -e '/android:lStar/d' {} +
    find "$dir/res" -path '*/layout*/*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    resdirs+=(-S "$dir/res")
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs=$pkgs:$p
done
[ -d "$base/src/main/assets" ] && cp -r "$base/src/main/assets/." "$out/merged-assets/"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${resdirs[@]}" \
  -A "$out/merged-assets" -I "$framework" -J "$out/generated-sources/r" \
  --custom-package "$pkg" --extra-packages "${pkgs#:}" -F "$out/resources.ap_"
