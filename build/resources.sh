#!/usr/bin/env bash
# Links the app's resources with every library AAR's through Debian's aapt, writes R for the app
# and for each library, and puts the AARs' classes on the class paths (see README).
set -euo pipefail
T=target
APP=com.talmetro.uatv
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"

for a in "$T"/aars/*.aar "$T"/test-aars/*.aar; do
  d="$T/aar/$(basename "$a" .aar)"
  unzip -qo "$a" -d "$d"
  case "$a" in "$T"/test-aars/*) out="$T/test-classes" ;; *) out="$T/classes" ;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$out" -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]; fi
  done
  if [ -d "$d/res" ]; then
    # What aapt 1 rejects in the libraries' resources.
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' \
      -e '/<attr name="android:lStar"\/>/d' {} +
    find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
  fi
done

res=(-S src/main/res)
for d in "$T"/aar/*/res; do [ -d "$d" ] && res+=(-S "$d"); done
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml \
  "${res[@]}" -I "$FRAMEWORK" -F "$T/app.apk"

R="$T/generated-sources/r/${APP//.//}/R.java"
sed -i 's/public static final class/public static class/' "$R"
# core reads ColorStateListItem_android_lStar, whose attribute the Android 10 framework lacks.
sed -i -E 's/(public static final int ColorStateListItem_lStar ?= ?([0-9]+);)/\1\n        public static final int ColorStateListItem_android_lStar = \2;/' "$R"

classes=$(grep -o 'public static class [a-z]*' "$R" | awk '{print $4}')
for m in "$T"/aar/*/AndroidManifest.xml; do
  pkg=$(grep -o 'package="[^"]*"' "$m" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && [ "$pkg" != "$APP" ] || continue
  f="$T/generated-sources/r/${pkg//.//}/R.java"
  [ -f "$f" ] && continue
  mkdir -p "$(dirname "$f")"
  {
    echo "package $pkg;"
    echo "public final class R {"
    for c in $classes; do echo "  public static final class $c extends $APP.R.$c {}"; done
    echo "}"
  } > "$f"
done

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/app.apk
android_custom_package=$APP
PROPS
