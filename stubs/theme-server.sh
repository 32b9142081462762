#!/bin/sh
# Stand-in for the theme server, which can't be had here: serves stubs/theme-server/ on
# 127.0.0.1:8765 (the app's theme_server setting) while the given command runs.
python3 -m http.server 8765 --bind 127.0.0.1 --directory "$(dirname "$0")/theme-server" >/dev/null 2>&1 &
server=$!
trap 'kill $server' EXIT
sleep 1
"$@"
