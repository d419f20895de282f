package app.callback;

/**
 * 回调接口
 *
 * @param <T> 回调的数据类型
 */
public interface TypedCallback<T> {
}
