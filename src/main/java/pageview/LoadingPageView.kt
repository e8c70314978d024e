/*
 * A page view type for loading pages that adds no members.
 */
package pageview

interface LoadingPageView : PageView
