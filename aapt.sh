#!/bin/bash
# Unzips each AAR's classes into target/classes and links all resources and assets (the app's and the AARs') with aapt into R.java and an apk for Robolectric.
set -e
t=$1; cd "$t/.."
mkdir -p "$t/classes" "$t/generated-sources/r"
rm -rf "$t/assets"; mkdir -p "$t/assets"
res=(); pk=()
for a in "$t"/aar/*.aar; do
  d=${a%.aar}; rm -rf "$d"; mkdir -p "$d"; (cd "$d" && unzip -qo "$a" 'classes.jar' 'res/*' 'assets/*' 'AndroidManifest.xml' 2>/dev/null || true)
  [ -d "$d/assets" ] && cp -r "$d/assets/." "$t/assets/"
  [ -f "$d/classes.jar" ] && (cd "$t/classes" && unzip -qo "$d/classes.jar" -x 'META-INF/*' || [ $? = 11 ])
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -d "$d/res" ] && pk+=("$p") && case $p in androidx.*) ;; *) res+=(-S "$d/res");; esac
done
cp -r src/main/assets/. "$t/assets/"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -A "$t/assets" -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pk[*]}"):com.norrovo.searchablespinner" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"
mkdir -p "$t/test-classes/com/android/tools"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$PWD/src/main/AndroidManifest.xml" "$t/resources.ap_" > "$t/test-classes/com/android/tools/test_config.properties"
