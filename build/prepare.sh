#!/usr/bin/env bash
# Puts the AARs' classes on the class paths and writes R and the resource package with aapt.
set -euo pipefail
T=target
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r
# AARs of the test scope that main already has are not unpacked again.
for f in $T/aars/main/*.aar; do rm -f "$T/aars/test/$(basename "$f")"; done
unpack() { # aar, classes folder
  local d=$T/aar/$(basename "$1" .aar)
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -q -o "$1" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && { unzip -q -o "$j" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]; }
    done
  fi
  return 0
}
for f in $T/aars/main/*.aar; do unpack "$f" $T/classes; done
for f in $T/aars/test/*.aar; do unpack "$f" $T/test-classes; done
res=()
repo=$(cd ~/.m2/repository && pwd)
for f in $(tr ':' '\n' < $T/aars/order.txt); do
  g=$(dirname "$(dirname "$(dirname "${f#$repo/}")")")
  d=$T/aar/${g//\//.}.$(basename "$f" .aar)
  [ -d "$d/res" ] && res+=(-S "$d/res")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages android.support.v7.appcompat:android.support.design:android.support.v7.recyclerview:android.support.v7.cardview:android.support.compat:android.support.mediacompat:android.support.transition:android.support.coordinatorlayout:com.soltator.checkout:com.soltator.android.marketsection:com.soltator.android.wineexplorer:com.soltator.android.usercorrections:com.soltator.android.views:com.helpshift:com.facebook:com.makeramen.roundedimageview \
  -J $T/generated-sources/r -F $T/resources.ap_
# android-all holds the hidden instance method Context.getUserId(), which the app's static
# MainApplication.getUserId() may not hide in source (the SDK's android.jar has no such method). For
# compiling only, Context and ContextWrapper with that one name changed go first on the class path;
# the process-classes step removes them again, so tests and the program run on the real ones.
aall=$(find ~/.m2/repository/org/robolectric/android-all/15-robolectric-14663667-2 -name '*.jar' | head -1)
unzip -q -o "$aall" android/content/Context.class android/content/ContextWrapper.class -d $T/classes
for c in Context ContextWrapper; do
  python3 -c "import sys; p=sys.argv[1]; b=open(p,'rb').read(); open(p,'wb').write(b.replace(b'\x00\x09getUserId', b'\x00\x09getUserIX'))" $T/classes/android/content/$c.class
done
mkdir -p $T/test-classes/com/android/tools
base=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$base/$T/resources.ap_
android_custom_package=soltator.web.app
PROPS
