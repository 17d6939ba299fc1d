package cn.melrerix.app.api;

import cn.melrerix.app.net.ResponseHandler;

/**
 * Served by WeChatApiImpl through ApiProvider.getConsultApi(). Ids and images are plain Strings
 * that the caller formats.
 */
public interface ConsultApi {
    // 发起咨询并关联附件
    void createConsultWithContent(final String content,
                                  final String lawyerUserId,
                                  final String images,
                                  final ResponseHandler<String> handler
    );

    // 发起咨询
    void createConsult(final String content,
                       final String lawyerUserId,
                       final ResponseHandler<String> handler
    );

    // 咨询回复
    void replyConsult(final String content,
                      final String consultId,
                      final ResponseHandler<String> handler
    );

    // 结束咨询
    void closeConsult(final String evaluateContent,
                      final String consultId,
                      final ResponseHandler<String> handler
    );
}
