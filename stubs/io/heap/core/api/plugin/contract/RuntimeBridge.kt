// Stand-in for the analytics SDK's runtime-bridge contract: a marker the bridge implements; the
// bridge's hooks are its own, so nothing is declared here.
package io.heap.core.api.plugin.contract

interface RuntimeBridge
