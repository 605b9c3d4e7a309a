#!/bin/sh
# Runs a command inside the project's own network namespace "tvpie", so nothing a test or a run
# does can leave this machine. Each call enters the same namespace, so a second shell (curl, the
# push stand-in, the DE phone) reaches what the first runs. The TV's wired card eth0 gives the app
# its MAC address and its LAN address 192.168.50.2/24: one end of a veth pair whose other end stays
# inside the namespace too, both up. Multicast goes through eth0, where the TV's DE provider joins
# its group, and what is sent to the group loops back to the namespace.
# Usage: sh stubs/netns.sh COMMAND [ARGS...]   (as root; TVPIE_NS names another namespace)
set -e
NS=${TVPIE_NS:-tvpie}
if ! ip netns list | cut -d" " -f1 | grep -qx "$NS"; then
    ip netns add "$NS"
    ip netns exec "$NS" ip link set lo up
    ip netns exec "$NS" ip link set lo multicast on
fi
if ! ip netns exec "$NS" test -e /sys/class/net/eth0; then
    ip netns exec "$NS" ip link add eth0 address 02:7e:50:00:00:01 type veth peer name eth0p \
        || ip netns exec "$NS" test -e /sys/class/net/eth0
fi
if ! ip netns exec "$NS" ip -4 addr show dev eth0 | grep -q 192.168.50.2/24; then
    ip netns exec "$NS" ip addr add 192.168.50.2/24 dev eth0 \
        || ip netns exec "$NS" ip -4 addr show dev eth0 | grep -q 192.168.50.2/24
    ip netns exec "$NS" ip link set eth0p up
    ip netns exec "$NS" ip link set eth0 up
    ip netns exec "$NS" ip route replace 224.0.0.0/4 dev eth0
fi
exec ip netns exec "$NS" "$@"
