#!/usr/bin/env bash
# Build step Maven can't do: unpack the AARs (jetifying the old support-library ones), put their classes
# on the class paths, and link the app's and the AARs' resources with Debian's aapt into R.java and
# target/resources.ap_ (read by Robolectric).
set -euo pipefail
base=$1
t=$base/target
x=$t/aar-x
rm -rf "$x" "$t/generated-sources/r" "$t/gen-ids"
mkdir -p "$x" "$t/classes" "$t/test-classes" "$t/generated-sources/r" "$t/gen-ids/values" "$t/assets"

# Old support-library AARs go through jetifier first.
jet=()
for a in "$t"/aars/*.aar; do
  if unzip -p "$a" classes.jar | python3 -c 'import sys,zipfile,io; z=zipfile.ZipFile(io.BytesIO(sys.stdin.buffer.read())); sys.exit(0 if any(b"android/support/" in z.read(n) for n in z.namelist() if n.endswith(".class")) else 1)'; then
    mkdir -p "$t/jetified"
    jet+=("$a" "$t/jetified/$(basename "$a")")
  fi
done
if [ ${#jet[@]} -gt 0 ]; then
  java -cp "$t/jetifier/*" "$base/build/Jetify.java" "${jet[@]}"
  for ((i = 0; i < ${#jet[@]}; i += 2)); do cp "${jet[i+1]}" "${jet[i]}"; done
fi

unpack() { # aar, class folder
  local d=$x/$(basename "$1" .aar)
  mkdir -p "$d"
  unzip -q -o "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$2" -x 'META-INF/*'
  done
  true
}
for a in "$t"/aars/*.aar; do unpack "$a" "$t/classes"; done
for a in "$t"/test-aars/*.aar; do [ -f "$a" ] && unpack "$a" "$t/test-classes"; done

res=() pkgs=()
for a in "$t"/aars/*.aar; do
  d=$x/$(basename "$a" .aar)
  [ -d "$d/assets" ] && cp -r "$d/assets/." "$t/assets/"
  [ -d "$d/res" ] || continue
  # aapt v1 doesn't read some newer values syntax.
  find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
    -e '/<attr[^>]*name="android:/ s#\s+format="[^"]*"##g' {} +
  res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done

# Every @+id declared up front, so an @id used before its @+id links.
{
  echo '<?xml version="1.0" encoding="utf-8"?><resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_.]+' "$base/src/main/res" "$x"/*/res 2>/dev/null | sed 's#@+id/##' | sort -u |
    sed 's#.*#<item type="id" name="&"/>#'
  echo '</resources>'
} > "$t/gen-ids/values/ids.xml"

[ -d "$base/src/main/assets" ] && cp -r "$base/src/main/assets/." "$t/assets/"
extra=$(printf '%s\n' "${pkgs[@]}" | grep -v '^com.valroto.sky_music$' | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  -S "$t/gen-ids" -A "$t/assets" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" --extra-packages "$extra" -F "$t/resources.ap_"
