package app.login.policy

class PolicyText(val text: String, val url: String) {

    companion object {
        // Text that is null or blank yields no entry; the text itself is kept untrimmed
        fun create(text: String?, target: String?): PolicyText? {
            return if (text != null && text.trim().isNotEmpty()) {
                // A missing target still yields an entry, with an empty url.
                PolicyText(text, target ?: "")
            } else {
                null
            }
        }
    }
}
