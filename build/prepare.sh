#!/usr/bin/env bash
# The build steps Maven has no plugin for, run by the pom in generate-sources:
# unpacks the AAR and apklib dependencies (copied to target/deps by the pom), makes R and the
# resource package that Robolectric reads with Debian's aapt, and builds the native stand-in
# (stubs/native) with gcc into target/native.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aars" "$T/apklib" "$T/generated-sources/r" "$T/native"
mkdir -p "$T/aars" "$T/apklib" "$T/generated-sources/r" "$T/native" "$T/classes" "$T/test-classes"

RES=(-S src/main/res)
PACKAGES=()
for aar in "$T"/deps/*.aar; do
  dir="$T/aars/$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$dir"
  unzip -q -o "$dir/classes.jar" -d "$T/classes"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    RES+=(-S "$dir/res")
    PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
rm -rf "$T/classes/META-INF"
unzip -q -o "$T"/deps/*.apklib -d "$T/apklib/pulltorefresh"
RES+=(-S "$T/apklib/pulltorefresh/res")
PACKAGES+=(com.handmark.pulltorefresh.library)

EXTRA=$(IFS=:; echo "${PACKAGES[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${RES[@]}" -I "$FW" \
  -J "$T/generated-sources/r" --extra-packages "$EXTRA" -F "$T/resources.ap_"
# src/main/java holds the app's own Manifest class; the libraries use none.
find "$T/generated-sources/r" -name Manifest.java -delete

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$T/assets
android_resource_apk=$T/resources.ap_
android_custom_package=cn.calrilia.check
PROPS
mkdir -p "$T/assets"

JAVA_HOME=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
if ls stubs/native/*.c >/dev/null 2>&1; then
  gcc -shared -fPIC -O2 -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
    -o "$T/native/libbaseclass.so" stubs/native/*.c -lm
fi
