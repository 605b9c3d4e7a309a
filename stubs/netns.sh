#!/bin/sh
# Runs a command inside the project's own network namespace "tvpie": only loopback, with
# multicast on, so nothing a test or a run does can leave this machine. Each call enters the same
# namespace, so a second shell (curl, the push stand-in, the DE phone) reaches what the first runs.
# The TV's wired card eth0 gives the app its MAC address: one end of a veth pair whose other end
# stays inside the namespace too, both down and with no address.
# Usage: sh stubs/netns.sh COMMAND [ARGS...]   (as root; TVPIE_NS names another namespace)
set -e
NS=${TVPIE_NS:-tvpie}
if ! ip netns list | cut -d" " -f1 | grep -qx "$NS"; then
    ip netns add "$NS"
    ip netns exec "$NS" ip link set lo up
    ip netns exec "$NS" ip link set lo multicast on
    ip netns exec "$NS" ip route add 224.0.0.0/4 dev lo
fi
if ! ip netns exec "$NS" test -e /sys/class/net/eth0; then
    ip netns exec "$NS" ip link add eth0 address 02:7e:50:00:00:01 type veth peer name eth0p \
        || ip netns exec "$NS" test -e /sys/class/net/eth0
fi
exec ip netns exec "$NS" "$@"
