#!/usr/bin/env bash
# Run by pom.xml: unpacks each AAR (its classes into target/classes, or test-classes for test AARs), then Debian's aapt makes R
# and the resource table that Robolectric loads (target/resources.ap_).
set -e
T=target S="-S src/main/res"
mkdir -p $T/classes $T/r $T/aar
for a in $T/aars/*.aar $T/test-aars/*.aar; do
  d=$T/aar/$(basename $a .aar) c=$T/classes
  [[ $a != $T/test-aars/* ]] || c=$T/test-classes
  unzip -qo $a -d $d
  [ ! -f $d/classes.jar ] || unzip -qqo $d/classes.jar -x 'META-INF/*' -d $c
  [ ! -d $d/res ] || S="$S -S $d/res"
done
# aapt v1 rejects <id name="x"/>
sed -i 's|<id name=\("[^"]*"\)/>|<item type="id" name=\1/>|g' $T/aar/*/res/values/values.xml
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $S -J $T/r -F $T/resources.ap_ \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages androidx.appcompat:androidx.appcompat.resources:androidx.core:androidx.fragment:androidx.lifecycle.viewmodel:androidx.savedstate:cn.pedant.SweetAlert:com.pnikosis.materialishprogress
javac -nowarn --release 17 -d $T/classes $(find $T/r -name R.java)
