package tasks;

import android.media.AudioRecord;

import app.assistant.ui.BubbleAmplitudeUpdater;
import app.assistant.ui.FloatingUpdate;
import app.assistant.ui.VoiceRecorder;

/**
 * Reads the microphone into the recorder's buffer until the speaker has been silent for
 * silenceTimeoutMs after speaking, the take reaches maxRecordMillis, or stop() ends it; then
 * hands the take to finishRecording. Time is counted in audio read, 32 bytes per millisecond.
 */
public final class RecordingLoop implements Runnable {
    public final int bufferSize;
    public final VoiceRecorder recorder;
    public final AudioRecord audioRecord;

    public RecordingLoop(int bufferSize, VoiceRecorder recorder, AudioRecord audioRecord) {
        this.bufferSize = bufferSize;
        this.recorder = recorder;
        this.audioRecord = audioRecord;
    }

    @Override
    public final void run() {
        VoiceRecorder recorder = this.recorder;
        byte[] buffer = new byte[this.bufferSize];
        long bytesPerMs = recorder.sampleRate * 2 / 1000;
        long total = 0;
        long lastVoice = 0;
        while (recorder.recording) {
            int read = this.audioRecord.read(buffer, 0, buffer.length);
            if (read <= 0) {
                break;
            }
            synchronized (recorder.pcmBuffer) {
                recorder.pcmBuffer.write(buffer, 0, read);
            }
            total += read;
            double sum = 0;
            for (int i = 0; i + 1 < read; i += 2) {
                short sample = (short) ((buffer[i] & 255) | (buffer[i + 1] << 8));
                sum += sample * sample;
            }
            double rms = Math.sqrt(sum / Math.max(1, read / 2));
            recorder.mainHandler.post(new BubbleAmplitudeUpdater(recorder, (float) (rms / 2000.0)));
            // Speech starts above speechThreshold; once speaking, anything above noiseFloor still
            // counts as voice.
            if (rms >= (recorder.voiceDetected ? recorder.noiseFloor : recorder.speechThreshold)) {
                recorder.voiceDetected = true;
                lastVoice = total;
            }
            if (recorder.voiceDetected && (total - lastVoice) / bytesPerMs >= recorder.silenceTimeoutMs) {
                break;
            }
            if (total / bytesPerMs >= recorder.maxRecordMillis) {
                break;
            }
        }
        recorder.recording = false;
        try {
            this.audioRecord.stop();
            this.audioRecord.release();
        } catch (Throwable ignored) {
        }
        if (recorder.echoCanceler != null) {
            recorder.echoCanceler.release();
            recorder.echoCanceler = null;
        }
        if (recorder.noiseSuppressor != null) {
            recorder.noiseSuppressor.release();
            recorder.noiseSuppressor = null;
        }
        // The music stream comes back before the reply is spoken on it.
        recorder.restoreVolume();
        recorder.mainHandler.post(new FloatingUpdate(recorder, 9));
        recorder.finishRecording();
    }
}
