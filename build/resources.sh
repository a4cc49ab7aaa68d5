#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar-files, puts their classes on the class path
# (target/classes), rewrites the few aapt2-era forms that Debian's aapt v1 rejects, and links every
# R class and the resource apk that Robolectric loads; then the face API stand-in's keys.
set -euo pipefail
base=$1; target=$base/target
aars=$target/aars; gen=$target/generated-sources/r; apk=$target/res/resources.ap_
mkdir -p "$aars" "$gen" "$target/res" "$target/classes"
for f in "$target"/aar-files/*.aar; do
  name=$(basename "$f" .aar)
  d=$aars/$name
  [ -d "$d" ] && continue
  mkdir -p "$d" && (cd "$d" && unzip -qo "$f")
  (cd "$target/classes" && for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -x 'META-INF/*'; done; true)
  find "$d/res" -path '*/values*/*.xml' -exec perl -0pi -e \
    's/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g; s/<attr format="[^"]*" name="(android:[^"]+)"/<attr name="$1"/g; s/<attr name="(android:[^"]+)" format="[^"]*"/<attr name="$1"/g' {} + 2>/dev/null || true
  find "$d/res" -path '*/layout*/*.xml' -exec perl -pi -e 's/"\@id\//"\@+id\//g' {} + 2>/dev/null || true
done
args=(); pkgs=com.zentafen.library:com.zentafen.sign:com.zentafen.main:com.zentafen.card:com.zentafen.contacts:com.zentafen.interact:com.zentafen.message:com.zentafen.pay:com.zentafen.room:com.zentafen.search
for a in material appcompat appcompat-resources fragment recyclerview viewpager2 coordinatorlayout constraintlayout \
    transition cardview core lifecycle-runtime lifecycle-viewmodel savedstate annotation-experimental lottie banner easypermissions glide; do
  d=$(ls -d "$aars/$a"-[0-9]* | head -1)
  [ -d "$d/res" ] || continue
  args+=(-S "$d/res")
  pkgs=$pkgs:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
done
aapt package -f -m --auto-add-overlay -J "$gen" -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$pkgs" -F "$apk"
# The key of the face API stand-in (stubs/server/FaceServer.java) for its fixed https address, and a
# trust store with only its certificate: the test run's javax.net.ssl settings name both (pom.xml).
keys=$target/face
if [ ! -f "$keys/trust.p12" ]; then
  mkdir -p "$keys"
  keytool -genkeypair -alias face -keyalg RSA -keysize 2048 -dname CN=aip.baidubce.com -ext SAN=dns:aip.baidubce.com \
    -validity 3650 -storetype PKCS12 -keystore "$keys/key.p12" -storepass changeit -keypass changeit
  keytool -exportcert -alias face -keystore "$keys/key.p12" -storepass changeit -file "$keys/face.cer"
  keytool -importcert -noprompt -alias face -file "$keys/face.cer" -storetype PKCS12 -keystore "$keys/trust.p12" -storepass changeit
fi
