#!/usr/bin/env bash
# Run by Maven in generate-sources. Maven puts no AAR on a class path, so this unpacks the AARs
# it copied to target/aars: their classes go into target/classes and their resources go beside the
# app's into aapt, which makes R for the app, for com.fenvelin.library and for every AAR package
# (all with the same ids), and the resources apk that Robolectric reads. Test-only AARs
# (Robolectric's androidx.test) add their classes to target/test-classes.
# $1: the build directory (Maven's project.build.directory).
set -euo pipefail
shopt -s nullglob
cd "$(dirname "$0")/.."
T=${1:-target}
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/generated-test-resources/com/android/tools"
res=()
pkgs=com.fenvelin.library
for a in "$T"/aars/*.aar; do
  d="$T/aar/$(basename "$a" .aar)"
  unzip -qo "$a" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    unzip -qo "$j" -d "$T/classes"
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt 1 rejects <id name="x"/> in values; the older form says the same
    { grep -rlE '<id name=' "$d/res" || true; } | xargs -r sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g'
    res+=(-S "$d/res")
  fi
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && pkgs="$pkgs:$p"
done
# AARs only the tests use (Robolectric's androidx.test) put their classes on the test class path
for a in "$T"/test-aars/*.aar; do
  [ -f "$T/aars/$(basename "$a")" ] && continue
  mkdir -p "$T/test-classes"
  unzip -qo "$a" classes.jar -d "$T/aar/test"
  unzip -qo "$T/aar/test/classes.jar" -d "$T/test-classes"
done
pkgs=$(echo "$pkgs" | tr ':' '\n' | sort -u | paste -sd:)
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/resources.apk" --extra-packages "$pkgs"
cat > "$T/generated-test-resources/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd "$T" && pwd)/resources.apk
android_custom_package=jp.co.fenvelin.android.gussurin
PROPS
