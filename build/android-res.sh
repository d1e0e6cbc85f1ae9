#!/usr/bin/env bash
# Unpacks the AAR dependencies onto the class paths and makes R classes and the resource APK with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target; FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes $T/aar/exploded $T/android/assets $T/generated-sources/aapt $T/aar/fw-ext/res/values
ressets=(); pkgs=(com.example.yinleme.zhuanzhuandashi)
for aar in $T/aar/all/*.aar; do
  name=$(basename "$aar" .aar); dir=$T/aar/exploded/$name
  [ -d "$dir" ] || unzip -qo "$aar" -d "$dir"
  dest=$T/test-classes; [ -f "$T/aar/main/$name.aar" ] && dest=$T/classes
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qqo "$jar" -d "$dest" -x 'META-INF/*' module-info.class >/dev/null 2>&1; done
  [ "$dest" = $T/classes ] || continue
  case $name in com.blankj.utilcodex-*) continue;; esac  # its res needs AppCompat; the app uses none of it
  if [ -d "$dir/res" ]; then
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' {} +
    ressets+=(-S "$dir/res")
  fi
  if [ -d "$dir/res" ] || [ -s "$dir/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
# Attributes newer than Debian's framework-res (API 29) that the AARs name, with their SDK 35 ids.
cat > $T/aar/fw-ext/res/values/public.xml <<'X'
<resources>
  <attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/>
</resources>
X
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > $T/aar/fw-ext/AndroidManifest.xml
aapt package -f -x -M $T/aar/fw-ext/AndroidManifest.xml -S $T/aar/fw-ext/res -F $T/aar/fw-ext/fw-ext.apk
rm -f $T/android/resources.ap_
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FW -I $T/aar/fw-ext/fw-ext.apk \
  -S src/main/res "${ressets[@]}" -A $T/android/assets -J $T/generated-sources/aapt \
  --extra-packages "$extra" -F $T/android/resources.ap_ 2>&1 | grep -vE 'ResourceType W|typeSpec entry count|entryCount' || true
[ -f $T/android/resources.ap_ ] || { echo "aapt failed" >&2; exit 1; }
find $T/generated-sources/aapt -name R.java -exec perl -0pi -e 's#/\*\*.*?\*/##gs' {} +
