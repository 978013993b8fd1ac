#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (classes onto the class path, res/ for aapt)
# and runs Debian's aapt to make R.java and target/resources.ap_.
# Usage: build-res.sh <aar dir> <generated source dir> <target dir> <framework-res.apk>
set -euo pipefail
aars=$1 gen=$2 target=$3 framework=$4
cd "$(dirname "$0")"
res_args=() packages=()
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  out="$aars/$name"
  if [ ! -d "$out" ] || [ "$aar" -nt "$out" ]; then
    rm -rf "$out"; mkdir -p "$out"
    (cd "$out" && jar xf "$aar")
  fi
  case "$name" in
    androidx.*) classes="$target/aar-test-classes" ;;
    *) classes="$target/classes" ;;
  esac
  mkdir -p "$classes"
  # exit 11: a classes.jar with nothing but META-INF
  [ -f "$out/classes.jar" ] && { unzip -qo "$out/classes.jar" -x "META-INF/*" -d "$classes" || [ $? = 11 ]; }
  case "$name" in androidx.*) continue ;; esac
  if [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ]; then
    res_args+=(-S "$out/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$framework" -J "$gen" -F "$target/resources.ap_" \
  ${extra:+--extra-packages "$extra"}
