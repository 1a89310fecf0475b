#!/usr/bin/env bash
# Starts or stops the stand-in XMPP server: Debian's prosody with stubs/prosody/prosody.cfg.lua,
# on 127.0.0.1:5222 for the domain chat.example. prosody refuses to run as root, so root starts it
# as the prosody user, with its run folder (data, pid file, log) owned by that user:
# stubs/run/prosody/, or $PROSODY_RUN_DIR. The config loads its module from stubs/prosody/modules/,
# which this script passes in PROSODY_MODULES.
# Usage: stubs/prosody/run.sh start|stop
set -e
here="$(cd "$(dirname "$0")" && pwd)"
run="${PROSODY_RUN_DIR:-$here/../run/prosody}"
cfg="$here/prosody.cfg.lua"
pidfile="$run/data/prosody.pid"

running() {
	[ -f "$pidfile" ] && kill -0 "$(cat "$pidfile")" 2>/dev/null
}

case "$1" in
start)
	if running; then
		echo "prosody already running (pid $(cat "$pidfile"))"
		exit 0
	fi
	mkdir -p "$run/data"
	cd "$run"
	if [ "$(id -u)" = 0 ]; then
		chown -R prosody:prosody "$run"
		setsid runuser -u prosody -- env PROSODY_MODULES="$here/modules" prosody --config "$cfg" -F \
			>>"$run/prosody.log" 2>&1 </dev/null &
	else
		setsid env PROSODY_MODULES="$here/modules" prosody --config "$cfg" -F >>"$run/prosody.log" 2>&1 </dev/null &
	fi
	for i in $(seq 1 100); do
		if running && (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; then
			echo "prosody started (pid $(cat "$pidfile")), log $run/prosody.log"
			exit 0
		fi
		sleep 0.1
	done
	echo "prosody did not start, see $run/prosody.log" >&2
	exit 1
	;;
stop)
	if ! running; then
		echo "prosody not running"
		exit 0
	fi
	pid="$(cat "$pidfile")"
	kill "$pid"
	for i in $(seq 1 100); do
		kill -0 "$pid" 2>/dev/null || { echo "prosody stopped"; exit 0; }
		sleep 0.1
	done
	echo "prosody (pid $pid) did not stop" >&2
	exit 1
	;;
*)
	echo "usage: $0 start|stop" >&2
	exit 2
	;;
esac
