/*
 * An event with no payload; HomeFragment redraws the station when one arrives.
 */
package events

class ChannelsLoadedEvent
