#!/usr/bin/env bash
# Android resource and .aar step, run by exec-maven-plugin in generate-sources:
# unpacks the libraries' .aar files (classes onto the classpath, res into aapt),
# then Debian's aapt makes R (app and libraries) and the resource apk Robolectric reads.
set -euo pipefail
exec </dev/null   # exec-maven-plugin keeps stdin open: never let a tool wait on it

BASEDIR=${1:?usage: android-res.sh BASEDIR TARGETDIR R_PACKAGE}
TARGET=${2:?usage: android-res.sh BASEDIR TARGETDIR R_PACKAGE}
R_PACKAGE=${3:?usage: android-res.sh BASEDIR TARGETDIR R_PACKAGE}
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
APP_RES=$BASEDIR/src/main/res
GEN=$TARGET/generated-sources/r
OUT=$TARGET/android

if ! command -v "$AAPT" >/dev/null || [ ! -f "$FRAMEWORK_RES" ]; then
  echo "android-res.sh: needs Debian's aapt and framework-res.apk: apt-get install -y aapt android-framework-res" >&2
  exit 1
fi
mkdir -p "$TARGET/classes" "$TARGET/test-classes" "$OUT" "$TARGET/aar"

unpack_aar() { # $1 = aar file, $2 = dir to unzip it to, $3 = classes output dir
  local aar=$1 dir=$2 classes=$3 jar
  rm -rf "$dir"; mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA'
  done
  # aapt2-only syntax that Debian's aapt (v1) rejects
  if [ -d "$dir/res" ]; then
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
      -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
    find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    local macros script
    macros=$(grep -rho --include='*.xml' '<macro name="[^"]*">[^<]*</macro>' "$dir/res" || true)
    if [ -n "$macros" ]; then
      script=$(printf '%s\n' "$macros" |
        sed -E 's#<macro name="([^"]*)">([^<]*)</macro>#s~@macro/\1([^A-Za-z0-9_.]|$)~\2\\1~g#')
      find "$dir/res" -name '*.xml' -exec sed -i -E -e "$script" -e '/<macro name=/d' {} +
    fi
  fi
}

shopt -s nullglob
for aar in "$TARGET"/aar-files/main/*.aar; do
  unpack_aar "$aar" "$TARGET/aar/main/$(basename "$aar" .aar)" "$TARGET/classes"
done
for aar in "$TARGET"/aar-files/test/*.aar; do
  name=$(basename "$aar" .aar)
  [ -e "$TARGET/aar-files/main/$name.aar" ] && continue
  unpack_aar "$aar" "$TARGET/aar/test/$name" "$TARGET/test-classes"
done

# framework resources newer than API 29 come from a tiny extra "android" package
"$AAPT" package -f -x -M "$BASEDIR/tools/framework-extra/AndroidManifest.xml" \
  -S "$BASEDIR/tools/framework-extra/res" -F "$OUT/framework-extra.apk"

res_args=(-S "$APP_RES")          # first -S wins on conflicts: the app overrides the libraries
packages=()
for dir in "$TARGET"/aar/main/*/; do
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)")
  fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)

rm -rf "$GEN"; mkdir -p "$GEN"
set +e
"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" "${res_args[@]}" \
  --custom-package "$R_PACKAGE" \
  -I "$FRAMEWORK_RES" -I "$OUT/framework-extra.apk" \
  --extra-packages "$extra" \
  -J "$GEN" --output-text-symbols "$OUT" \
  -F "$OUT/resources.ap_" > "$OUT/aapt.log" 2>&1
rc=$?
set -e
grep -v '^ResourceType W ' "$OUT/aapt.log" >&2 || true
if [ $rc -ne 0 ]; then echo "android-res.sh: aapt failed ($rc)" >&2; exit $rc; fi
echo "android-res.sh: $(find "$GEN" -name R.java | wc -l) R classes, $OUT/resources.ap_"
