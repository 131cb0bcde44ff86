#!/usr/bin/env bash
# Builds R.java and the resource package from src/main/res and the AARs' res; puts the AARs' classes on the class path.
set -e
T=${1:-$PWD/target}
mkdir -p $T/generated-sources/r $T/classes/com/android/tools
S=(-S src/main/res); P=(com.raldalix.dialog)
for f in $T/aar/*.aar; do
  d=${f%.aar}; rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "$f")
  [ -d "$d/res" ] && S+=(-S "$d/res")
  P+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  O=$T/classes; case "$(basename "$d")" in androidx.test*) O=$T/test-classes;; esac; mkdir -p $O
  [ -f "$d/classes.jar" ] && (cd $O && jar xf "$d/classes.jar" && rm -rf META-INF)
done
EXTRA=$(IFS=:; echo "${P[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${S[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  --extra-packages "$EXTRA" -F $T/resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  "$PWD/src/main/AndroidManifest.xml" "$T/resources.ap_" com.galrarel.honeybot.honeybotapplication > $T/classes/com/android/tools/test_config.properties
