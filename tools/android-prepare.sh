#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that Maven copied into target/aars
# and target/test-aars, makes R.java and the resource APK with Debian's aapt, writes BuildConfig and
# the test config that Robolectric reads.
# Arguments: project dir, framework-res.apk, server URLs (comma separated).
set -euo pipefail
base=$1 framework=$2 urls=$3
target=$base/target
aar_dir=$target/aar gen=$target/generated-sources/r
rm -rf "$aar_dir" "$gen"
mkdir -p "$aar_dir" "$gen" "$target/classes" "$target/test-classes/com/android/tools"

unpack() { # $1 aar, $2 folder whose classes it joins
  local dir=$aar_dir/$(basename "$1" .aar)
  mkdir -p "$dir" && (cd "$dir" && jar xf "$1")
  case $(basename "$1") in refresh-*) return ;; esac # rewritten to androidx by jarjar in the pom
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then (cd "$2" && jar xf "$jar"); fi
  done
}

res_args=() packages=()
for aar in "$target"/aars/*.aar; do
  unpack "$aar" "$target/classes"
  dir=$aar_dir/$(basename "$aar" .aar)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt v1 does not know aapt2's <id name="x"/> form.
    find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
for aar in "$target"/test-aars/*.aar; do
  if [ -f "$aar" ]; then unpack "$aar" "$target/test-classes"; fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$base/src/main/res" "${res_args[@]}" --extra-packages "$extra" -J "$gen" -F "$target/resources.ap_"

mkdir -p "$gen/com/jalderio/autobetting"
array=$(echo "$urls" | sed 's/[[:space:]]//g; s/^/"/; s/,/", "/g; s/$/"/')
cat > "$gen/com/jalderio/autobetting/BuildConfig.java" <<EOF
package com.jalderio.autobetting;

/** Made at build time from the server.urls build setting. */
public final class BuildConfig {
    public static final String[] URL_ARRAY = {$array};
}
EOF

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.jalderio.autobetting
EOF
