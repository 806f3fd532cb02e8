#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the support library AARs that Maven copied to
# target/aar (their classes onto the class path), then has aapt make R and the resource APK.
set -e
T=target
mkdir -p $T/classes $T/test-classes $T/generated-sources/aapt
res=(); pkgs=()
for kind in main test; do
  [ "$kind" = main ] && out=$T/classes || out=$T/test-classes
  for aar in $(find $T/aar/$kind -name '*.aar' 2>/dev/null); do
    dir=${aar%.aar}
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $out -x 'META-INF/*'
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d $out -x 'META-INF/*'; done
    if [ "$kind" = main ]; then
      [ -d "$dir/res" ] && res+=(-S "$dir/res")
      pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml"))
    fi
  done
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/aapt \
  -F $T/app.ap_ ${extra:+--extra-packages $extra}
