package phoneinfo

/**
 * 请求结果状态
 */
enum class ResultStatus(val code: Int) {
    /**
     * Success is zero; every failure status uses a negative code.
     */
    Ok(0),//成功
    NetworkError(-1),//网络异常
    ServerDataInvalid(-2);//服务端返回的数据无效
}
