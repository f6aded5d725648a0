#!/usr/bin/env bash
# Called by maven-antrun-plugin (phase generate-sources) with the project basedir.
# 0) unzips every AAR copied by maven-dependency-plugin:copy-dependencies (plexus has no 'aar'
#    un-archiver, so unpack-dependencies can't) into its own folder
# 1) puts classes.jar (and libs/*.jar) of every unpacked AAR on the class path:
#    target/aars/* (compile scope) -> target/classes, target/test-aars/* (test scope) -> target/test-classes
# 2) compiles the app's res with every AAR's res using Debian's aapt into target/aapt/resources.ap_
#    and writes R.java for the app and every AAR package into target/generated-sources/r
set -euo pipefail
B="$(cd "${1:-.}" && pwd)"
T="$B/target"
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW not found: apt-get install android-framework-res" >&2; exit 1; }
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/aapt"

for scope in main test; do
  for f in "$T/aar-files/$scope"/*.aar; do
    [ -f "$f" ] || continue
    n="$(basename "$f" .aar)"; out="$T/$([ $scope = main ] && echo aars || echo test-aars)/$n"
    rm -rf "$out"; mkdir -p "$out"; unzip -qo "$f" -d "$out"
  done
done

for pair in aars:classes test-aars:test-classes; do
  src="$T/${pair%%:*}" dst="$T/${pair##*:}"
  [ -d "$src" ] || continue
  for d in "$src"/*/; do
    for j in "$d"classes.jar "$d"libs/*.jar; do
      # exit 11 = nothing left to extract (support-v4's classes.jar holds only META-INF)
      [ -f "$j" ] && { unzip -qo "$j" -d "$dst" -x 'META-INF/*' || [ $? -eq 11 ]; }
    done
  done
done

res=() pkgs=()
for d in "$T"/aars/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "${d}res"); fi
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra="$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)"
aapt package -f -m --auto-add-overlay \
  -M "$B/src/main/AndroidManifest.xml" \
  -S "$B/src/main/res" "${res[@]}" \
  -I "$FW" \
  -J "$T/generated-sources/r" \
  --extra-packages "$extra" \
  -F "$T/aapt/resources.ap_"
