#!/usr/bin/env bash
# Links the app's and the AARs' resources with aapt 1, puts the R classes and the AARs' classes
# into target/classes and writes Robolectric's test_config.properties.
set -euo pipefail
T=$PWD/target
rm -rf "$T/aar" "$T/gen" "$T/ids"
mkdir -p "$T/aar" "$T/gen" "$T/ids/values" "$T/classes" "$T/test-classes/com/android/tools"
res=(-S src/main/res)
pkgs=()
for a in "$T"/aars/*.aar; do
  d=$T/aar/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$T/classes"; fi
  done
  if [ -d "$d/res" ]; then
    # aapt 1 reads neither <id name=...> nor a format on android: attributes.
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E -e 's/<id name=/<item type="id" name=/g' \
      -e 's#</id>#</item>#g' -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
# Declares every @+id up front: aapt 1 can't resolve a forward @id to a later @+id.
(echo '<resources>'
  grep -rhoE '@\+id/\w+' src/main/res "$T"/aar/*/res | sort -u | sed -E 's#@\+id/(.*)#<item type="id" name="\1"/>#'
  echo '</resources>') > "$T/ids/values/ids.xml"
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
  -M src/main/AndroidManifest.xml -A src/main/assets "${res[@]}" -S "$T/ids" -J "$T/gen" \
  -F "$T/resources.ap_" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
javac -nowarn -d "$T/classes" $(find "$T/gen" -name R.java)
printf '%s\n' "android_merged_manifest=$PWD/src/main/AndroidManifest.xml" "android_resource_apk=$T/resources.ap_" \
  android_custom_package=com.melriria.dr.radio.p5.danmark > "$T/test-classes/com/android/tools/test_config.properties"
