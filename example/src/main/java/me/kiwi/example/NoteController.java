/*
 * REST endpoints under /notes built on OrikaBaseController, whose inherited wrapper and render
 * helpers produce the Out responses. create validates a Note and passes it with NoteView as the
 * target type; upload hands the file and key to UploadAssist. ping answers with plain text, and
 * remote-ping reaches that same endpoint again over HTTP through SelfClient.
 */
package me.kiwi.example;

import io.swagger.annotations.ApiOperation;

import java.time.LocalDateTime;

import javax.validation.Valid;
import javax.validation.constraints.NotBlank;

import me.kiwi.core.Out;
import me.kiwi.example.feign.SelfClient;
import me.kiwi.frwk.storage.assist.UploadAssist;
import me.kiwi.frwk.webmvc.OrikaBaseController;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("/notes")
public class NoteController extends OrikaBaseController {

    @Autowired
    private UploadAssist uploadAssist;

    @Autowired
    private SelfClient selfClient;

    @ApiOperation("把提交的笔记映射为视图返回")
    @PostMapping
    public Out create(@Valid @RequestBody Note note) {
        // Runs only once @Valid has passed, so title is never blank here.
        return wrapper(note, NoteView.class);
    }

    @ApiOperation("按 key 上传文件")
    @PostMapping("/upload")
    public Out upload(@RequestParam MultipartFile file, @RequestParam String key) {
        return render(uploadAssist.upload(file, key));
    }

    @GetMapping("/ping")
    public String ping() {
        // A bare String rather than Out, matching the String return type SelfClient declares.
        return "pong";
    }

    @ApiOperation("经 Feign 调用自身的 /notes/ping")
    @GetMapping("/remote-ping")
    public Out remotePing() {
        // The call goes through the address in example.self-url, so the answer depends on that
        // setting.
        return render(selfClient.ping());
    }

    public static class Note {
        @NotBlank
        public String title;
        public LocalDateTime at;
    }

    public static class NoteView {
        public String title;
        public LocalDateTime at;
    }
}
