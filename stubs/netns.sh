#!/bin/sh
# Runs a command inside the project's own network namespace "tvpie": only loopback, with
# multicast on, so nothing a test or a run does can leave this machine. Each call enters the same
# namespace, so a second shell (curl, the push stand-in, the DE phone) reaches what the first runs.
# Usage: sh stubs/netns.sh COMMAND [ARGS...]   (as root; TVPIE_NS names another namespace)
set -e
NS=${TVPIE_NS:-tvpie}
if ! ip netns list | cut -d" " -f1 | grep -qx "$NS"; then
    ip netns add "$NS"
    ip netns exec "$NS" ip link set lo up
    ip netns exec "$NS" ip link set lo multicast on
    ip netns exec "$NS" ip route add 224.0.0.0/4 dev lo
fi
exec ip netns exec "$NS" "$@"
