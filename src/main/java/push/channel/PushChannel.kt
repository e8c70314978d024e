/*
 * Lists the push channels, each with a fixed lowercase string key.
 */
package push.channel

enum class PushChannel(val key: String) {
    DirectNoti("direct_noti"),
    LinkPush("link_push"),
    ZendeskPush("zendesk_push")
}
