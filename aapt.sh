#!/bin/sh
# Run by exec-maven-plugin in generate-sources, after maven-dependency-plugin copied
# every AAR dependency to target/aar/<groupId>.<artifactId>.aar. Needs aapt, unzip and
# android-framework-res (Debian packages).
#  1. unpack each AAR; put its classes.jar (+ libs/*.jar) classes into target/classes,
#     i.e. on the compile and test class path;
#  2. aapt: app res and assets + every AAR's res -> R.java for the app package and for each
#     library package that has res (--extra-packages), plus the resource apk target/resources.ap_;
#  3. point Robolectric at the manifest and the resource apk.
set -eu
BASE=$1 TARGET=$2
RES="-S $BASE/src/main/res" PKGS=""
mkdir -p "$TARGET/classes" "$TARGET/generated-sources/r" "$TARGET/test-classes/com/android/tools"
for aar in "$TARGET"/aar/*.aar; do
  d=${aar%.aar}
  rm -rf "$d" && unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$TARGET/classes"; fi
  done
  if [ -d "$d/res" ] && [ -n "$(find "$d/res" -type f)" ]; then
    RES="$RES -S $d/res"
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
  fi
done
aapt package -f -m --auto-add-overlay $RES --extra-packages "${PKGS#:}" \
  -M "$BASE/src/main/AndroidManifest.xml" -A "$BASE/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$TARGET/generated-sources/r" -F "$TARGET/resources.ap_"
cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$TARGET/resources.ap_
PROPS
