#!/bin/bash
# Run by Maven at generate-sources (after the aar copy):
# 1. copies src/main/java to target/main-java, less the files named in build/excluded.txt;
# 2. unpacks every aar in target/aar (classes into target/classes, res and package for aapt);
# 3. runs aapt over the app's res and the libraries' res: target/resources.ap_ and the R classes.
set -e
cd "$(dirname "$0")/.."
T=target
rm -rf $T/main-java
cp -r src/main/java $T/main-java
# INCLUDE="a/b/ c/d/" (optional): compile these path prefixes although the list still names them
grep -v '^\s*#' build/excluded.txt | grep -v '^\s*$' | while read -r f; do
  for p in $INCLUDE; do [[ "$f" == "$p"* ]] && continue 2; done
  rm -f "$T/main-java/$f"
done

mkdir -p $T/classes
LIB_RES=()
PKGS=()
for aar in $T/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" 'classes.jar' 'libs/*.jar' 'res/*' 'AndroidManifest.xml' -d "$dir" 2>/dev/null || true
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d $T/classes >/dev/null 2>&1 || true
    done
    touch "$dir/.done"
  fi
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && LIB_RES+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" 2>/dev/null | head -1)
  [ -n "$pkg" ] && [ -d "$dir/res" ] && PKGS+=("$pkg")
done
# R classes for the project's own packages that use R without a hand-written one
PKGS+=(com.cyvonex.app.playback cn.com.cyvonex.hyper.helper com.fenbevia.smartkeeper.dashboard)
EXTRA=$(IFS=:; echo "${PKGS[*]}")

rm -rf $T/generated-sources/r
mkdir -p $T/generated-sources/r
ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r \
  -M src/main/AndroidManifest.xml -S src/main/res "${LIB_RES[@]}" "${ASSETS[@]}" \
  --extra-packages "$EXTRA" \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
