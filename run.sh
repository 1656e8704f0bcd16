#!/usr/bin/env bash
# The start: builds the app and boots it in Robolectric, its Android host here, from WelcomeActivity
# as the launcher would (com.selvafen.reader2.Start under src/test). Commands come on standard input.
# Usage: ./run.sh [--volume DIR] [--serve DIR] [BOOK [PAGE]]
#   BOOK, PAGE     the launching intent's path and page extras (default: the bundled sample book)
#   --volume DIR   the storage volume the book-list provider searches (default: external storage)
#   --serve DIR    the folder the server stand-in serves to the app's hosts (default: author data)
set -e
cd "$(dirname "$0")"
props=()
while [ $# -gt 0 ]; do
  case "$1" in
    --volume) props+=("-Dstart.volume=$(realpath "$2")"); shift 2 ;;
    --serve) props+=("-Dstart.serve=$(realpath "$2")"); shift 2 ;;
    *) if [ -z "$book" ]; then book=$(realpath "$1"); props+=("-Dstart.book=$book"); else props+=("-Dstart.page=$1"); fi; shift ;;
  esac
done
export MAVEN_OPTS="-Djava.library.path=$PWD/target/native --add-opens=java.base/java.io=ALL-UNNAMED"
exec mvn -q -B test-compile exec:java -Drobolectric.usePreinstrumentedJars=false "${props[@]}"
