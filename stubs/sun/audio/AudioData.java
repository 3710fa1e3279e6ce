package sun.audio;

/**
 * Stand-in for the old JDK's sun.audio.AudioData, which no current JDK ships.
 * PlayAudioFile only keeps a field of this type; the sound itself goes
 * through javax.sound.sampled.
 */
public class AudioData {
}
